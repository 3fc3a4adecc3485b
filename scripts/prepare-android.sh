#!/usr/bin/env bash
# Fetches the Android libraries (AARs) the app uses, unpacks them, merges their classes into one
# jar for the main build, and runs aapt over the manifest and resources to make R and the resource
# apk that Robolectric reads. Run before `mvn` (Maven resolves system-scope paths before any plugin).
set -euo pipefail
cd "$(dirname "$0")/.."
# BUILD_DIR: where the build goes (default target; pass the same to mvn as -Dbuild.dir).
BUILD_DIR=${BUILD_DIR:-target}
mkdir -p "$BUILD_DIR"; BUILD_DIR=$(cd "$BUILD_DIR" && pwd)
OUT=$BUILD_DIR/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT/unpacked" "$OUT/classes" "$OUT/gen"
mkdir -p "$OUT/deps" "$OUT/unpacked" "$OUT/classes" "$OUT/gen" "$BUILD_DIR/test-config/com/android/tools"

if [ ! -f "$OUT/deps/.done" ] || [ android-deps/pom.xml -nt "$OUT/deps/.done" ]; then
  rm -rf "$OUT/deps"; mkdir -p "$OUT/deps"
  mvn -q -B -f android-deps/pom.xml dependency:copy-dependencies -DoutputDirectory="$OUT/deps"
  touch "$OUT/deps/.done"
fi

res_args=()
packages=()
for f in "$OUT"/deps/*; do
  name=$(basename "$f")
  case "$name" in
    *.aar)
      d="$OUT/unpacked/${name%.aar}"
      mkdir -p "$d"; (cd "$d" && unzip -q -o "$f")
      [ -f "$d/classes.jar" ] && (cd "$OUT/classes" && unzip -q -o "$d/classes.jar")
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$OUT/classes" && unzip -q -o "$j"); done
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi ;;
    *.jar)
      (cd "$OUT/classes" && unzip -q -o "$f") ;;
  esac
done
# Robolectric reads META-INF services of some libraries; keep those.
(cd "$OUT/classes" && rm -f module-info.class META-INF/*.SF META-INF/*.RSA META-INF/*.DSA META-INF/MANIFEST.MF)
jar cf "$OUT/android-libs.jar" -C "$OUT/classes" .

extra=$(IFS=:; echo "com.telsarix.mobileurldetection:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$OUT/gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -A src/main/assets \
  -I "$FRAMEWORK" -F "$OUT/resources.ap_"

cat > "$BUILD_DIR"/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.telsarix.v3osandroid
PROPS
echo "prepare-android: $(ls "$OUT"/deps | wc -l) libraries, R in $OUT/gen"

# The sources that build: src/main/java less the files that build-excludes.txt lists (paths or
# globs under src/main/java, one a line; '#' starts a comment), and less those of the file that
# EXTRA_EXCLUDES names, if any (BUILD_EXCLUDES names another list to use instead of
# build-excludes.txt). Both compilers read this copy. A pattern under stubs/ leaves out a stand-in.
# Tests of a left-out file sit at the same path under src/test/java and are left out with it.
SRC=$BUILD_DIR/build-src
TSRC=$BUILD_DIR/build-test-src
STUBS=$BUILD_DIR/build-stubs
rm -rf "$SRC" "$TSRC" "$STUBS" && cp -r src/main/java "$SRC" && mkdir -p src/test/java stubs/java "$STUBS" && cp -r src/test/java "$TSRC" && cp -r stubs/java "$STUBS/java"
while read -r pattern; do
  pattern=${pattern%%#*}; pattern=$(echo "$pattern" | xargs)
  [ -z "$pattern" ] && continue
  case "$pattern" in stubs/*) for p in "$BUILD_DIR"/build-$pattern; do rm -rf "$p"; done; continue ;; esac
  for p in "$SRC"/$pattern "$TSRC"/$pattern "$TSRC"/${pattern%.*}Test.*; do rm -rf "$p"; done
done < <(cat "${BUILD_EXCLUDES:-build-excludes.txt}" ${EXTRA_EXCLUDES:+"$EXTRA_EXCLUDES"})

# The engine SDK's native library (libEngineManager) has a stand-in: stubs/engine/engine_stub.c,
# built here with the machine's gcc, forwards each native method to stubs/java/stubs/engine.
JAVA_INC=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include
mkdir -p "$BUILD_DIR/native"
gcc -shared -fPIC -O2 -I"$JAVA_INC" -I"$JAVA_INC/linux" -o "$BUILD_DIR/native/libEngineManager.so" stubs/engine/engine_stub.c
