#!/usr/bin/env bash
# Starts the app as Android does, under Robolectric: the manifest's Application, then its launcher
# Activity, on to the screen that Activity reaches. Prints that screen's visible texts and saves
# its picture (Robolectric native graphics) as $BUILD_DIR/start/start.png. Before the app, it starts
# the replacement management server (stubs.apiserver.ApiReplacementServer) on 127.0.0.1, a free port,
# and points the app at it through the remote config value the app last fetched
# (-Dfirebase.remoteconfig.file); the server stops at the end.
#   scripts/start.sh [--activity CLASS] [--menu ITEM]
#     --activity  another Activity of the manifest (full name, or .main.MainActivity)
#     --menu      then click this side-menu item: MENU_ALL_SCAN, MENU_SCAN, MENU_UPDATE, MENU_LOG,
#                 MENU_APP_CHECKER, MENU_ANTI_THEFT, MENU_SETTING, MENU_HELP
# BUILD_DIR (default target) puts the build elsewhere.
set -euo pipefail
cd "$(dirname "$0")/.."
activity=""; menu=""
while [ $# -gt 0 ]; do
  case "$1" in
    --activity) activity=$2; shift 2 ;;
    --menu) menu=$2; shift 2 ;;
    *) echo "usage: $0 [--activity CLASS] [--menu ITEM]" >&2; exit 2 ;;
  esac
done
export BUILD_DIR=${BUILD_DIR:-target}
mkdir -p "$BUILD_DIR"; BUILD_DIR=$(cd "$BUILD_DIR" && pwd)
./scripts/prepare-android.sh >/dev/null
mkdir -p "$BUILD_DIR/start"; rm -f "$BUILD_DIR/start/start.txt"
mvn -B -q test-compile dependency:build-classpath -Dbuild.dir="$BUILD_DIR" -Dmdep.outputFile="$BUILD_DIR/start/classpath.txt"
java -cp "$BUILD_DIR/classes:$(cat "$BUILD_DIR/start/classpath.txt")" stubs.apiserver.ApiReplacementServer 0 stubs/data/apiserver \
  >"$BUILD_DIR/start/apiserver.log" 2>&1 &
server=$!
trap 'kill "$server" 2>/dev/null || true' EXIT
url=""
for _ in $(seq 100); do
  url=$(sed -n 's/^API server on //p' "$BUILD_DIR/start/apiserver.log" 2>/dev/null || true)
  [ -n "$url" ] && break
  kill -0 "$server" 2>/dev/null || break
  sleep 0.1
done
[ -n "$url" ] || { cat "$BUILD_DIR/start/apiserver.log" >&2; exit 1; }
echo "v3es_android_apiserver_url=$url" >"$BUILD_DIR/start/remote-config.properties"
echo "start: management server on $url"
mvn -B -q test -Dbuild.dir="$BUILD_DIR" -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="$activity" -Dstart.menu="$menu" -Dstart.out="$BUILD_DIR/start" \
  -Dfirebase.remoteconfig.file="$BUILD_DIR/start/remote-config.properties"
cat "$BUILD_DIR/start/start.txt"
echo "picture: $BUILD_DIR/start/start.png"
