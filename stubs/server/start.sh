#!/bin/sh
# Starts the local stand-in servers (Server.java, beside this script) in the background and waits
# until they are ready. Usage: stubs/server/start.sh [workdir=target/server] [port=443]
# The workdir gets server.log, server.pid, truststore.jks and hosts. If a server started from the
# same workdir is still running, it is reused. The last line printed is the JVM options that point
# a client at it. Stop it (and wait until it is gone) with: stubs/server/start.sh stop [workdir]
set -e
dir=$(cd "$(dirname "$0")" && pwd)
if [ "$1" = stop ]; then
  pid=$(cat "${2:-target/server}/server.pid" 2>/dev/null) || exit 0
  kill "$pid" 2>/dev/null || exit 0
  while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
  exit 0
fi
work=${1:-target/server}
port=${2:-443}
mkdir -p "$work"
work=$(cd "$work" && pwd)
if ! { [ -f "$work/server.pid" ] && kill -0 "$(cat "$work/server.pid")" 2>/dev/null && grep -q '^ready' "$work/server.log"; }; then
  java "$dir/Server.java" "$port" "$dir" "$work" < /dev/null > "$work/server.log" 2>&1 &
  echo $! > "$work/server.pid"
  i=0
  until grep -q '^ready' "$work/server.log" 2>/dev/null; do
    if ! kill -0 "$(cat "$work/server.pid")" 2>/dev/null || [ $i -ge 1200 ]; then
      echo "stub server did not start:" >&2; cat "$work/server.log" >&2; exit 1
    fi
    i=$((i + 1)); sleep 0.1
  done
fi
echo "-Djdk.net.hosts.file=$work/hosts -Djavax.net.ssl.trustStore=$work/truststore.jks"
