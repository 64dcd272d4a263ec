#!/usr/bin/env bash
# Starts the program: the stand-in server of stubs/server on this machine, then the app under
# Robolectric (src/test/java/dhn/test/com/photosuit/Launch.java), which prints the texts on screen
# and writes target/screens/main.png. The server is stopped afterwards.
set -e
cd "$(dirname "$0")/.."
java stubs/server/StubServer.java 8765 stubs/server/data &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null && break; sleep 0.2; done
mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
