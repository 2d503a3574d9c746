#!/usr/bin/env bash
# Starts the game server stand-in (stubs/server) and the game in MicroEmulator on a 240x320 device.
# Under Xvfb when there is no display. Keys: arrows, Enter = fire, F1/F2 = left/right soft key.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp target/classes stubserver.GameServer &
server=$!
trap 'kill $server 2>/dev/null' EXIT
run=(java -cp "target/classes:$(cat target/cp.txt)" org.microemu.app.Main --resizableDevice 240 320 com.evrabex.MainMidlet)
if [ -z "${DISPLAY:-}" ]; then xvfb-run -a -s "-screen 0 480x640x24" "${run[@]}"; else "${run[@]}"; fi
