#!/usr/bin/env bash
# Builds the app and runs its tests (Robolectric): the README's build-and-test command.
set -euo pipefail
cd "$(dirname "$0")/.."
./scripts/prepare-android.sh
mvn -B test "$@"
