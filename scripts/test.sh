#!/usr/bin/env bash
# Builds the app and runs its tests (Robolectric): the README's build-and-test command.
# BUILD_DIR (default target) puts the build elsewhere, so that several builds can run side by side.
set -euo pipefail
cd "$(dirname "$0")/.."
export BUILD_DIR=${BUILD_DIR:-target}
mkdir -p "$BUILD_DIR"; BUILD_DIR=$(cd "$BUILD_DIR" && pwd)
./scripts/prepare-android.sh
mvn -B test -Dbuild.dir="$BUILD_DIR" "$@"
