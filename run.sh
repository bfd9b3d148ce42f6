#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator: ./run.sh opens the emulator's window,
# ./run.sh --headless runs it without one. Further arguments go to the emulator.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/cp.txt
main=org.microemu.app.Main
if [ "$1" = "--headless" ]; then
  shift
  main=org.microemu.app.Headless
  set -- --rms memory "$@"
fi
exec java -cp "target/classes:$(cat target/cp.txt)" "$main" --resizableDevice 240 320 "$@" game.CMIDlet
