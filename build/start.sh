#!/usr/bin/env bash
# Starts the app as a user would, under Robolectric (its host here): the stand-in server from stubs/server, then the
# manifest's launcher (MyApp, SplashActivity, MainActivity once the line check is done). Prints the texts on the
# screen and, where the machine can draw (x86), writes target/main-screen.png. Extra args go to the server.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -ntp test-compile
mvn -q -B -ntp dependency:build-classpath -DincludeScope=test -Dmdep.outputFile=target/cp.txt > /dev/null
CP=target/test-classes:target/classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)
GM=LEGACY; case "$(uname -m)" in x86_64|amd64) GM=NATIVE;; esac
exec java -Drobolectric.usePreinstrumentedJars=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=9 \
  -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=9 "-Dhttp.nonProxyHosts=localhost|127.*" -Drobolectric.graphicsMode=$GM -Dsxmv.args="$*" \
  -cp "$CP" org.junit.runner.JUnitCore com.sx.sxmvapp.AppLauncher
