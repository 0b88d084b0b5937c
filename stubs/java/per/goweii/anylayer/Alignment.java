// Stand-in for per.goweii.anylayer.Alignment (AnyLayer library, not served): the values the app uses.
package per.goweii.anylayer;

public class Alignment {
    public enum Direction { VERTICAL }

    public enum Horizontal { CENTER }

    public enum Vertical { BELOW }
}
