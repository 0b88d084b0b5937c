/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sx.sxmvapp.util;

class GetIpAdressUtils {
}
