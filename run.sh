#!/usr/bin/env bash
# Starts the app: builds the MIDlet suite, starts the stand-in server (stubs/) on 127.0.0.1 and
# opens MicroEmulator's window with the MIDlet, its proxies pointed at the stand-in. The stand-in
# stops when the window is closed. PORT picks the stand-in's port (default 18080). DELAY=<seconds>
# starts the stand-in that much later than the app, so that no server answers the app's network
# detection and it shows its list of networks to choose from.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-18080}"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.classpath
mkdir -p target/stubs
javac -nowarn -d target/stubs stubs/standin/*.java
: > target/standin.log
(sleep "${DELAY:-0}"; exec java -cp target/stubs standin.StandIn "$PORT" > target/standin.log 2>&1) &
STANDIN=$!
trap 'pkill -P $STANDIN; kill $STANDIN 2>/dev/null' EXIT
[ -n "${DELAY:-}" ] || until grep -q listening target/standin.log; do sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
     -DsocksProxyHost=127.0.0.1 -DsocksProxyPort="$PORT" \
     -cp "$(cat target/emulator.classpath):target/stock-quotes-5.0.jar" org.microemu.app.Main \
     "$(sed -n 's/^MIDlet-1: .*, *//p' target/stock-quotes-5.0.jad)"
