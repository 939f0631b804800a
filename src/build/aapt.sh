#!/usr/bin/env bash
# Android resource step for a plain-Maven build (no Android Gradle plugin, no SDK).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# (copy-dependencies) has copied every AAR dependency, direct and transitive:
#   <build>/aar/main/*.aar   AARs of compile/runtime scope (the support libraries)
#   <build>/aar/test/*.aar   AARs that only tests need (androidx.test:monitor, ...)
# It
#   1. unpacks each AAR to <build>/aar/{main,test}/exploded/<name>/ and copies the
#      classes of its classes.jar and libs/*.jar into target/classes (test-only
#      AARs: target/test-classes), so javac and surefire see them;
#   2. runs aapt (v1) once over src/main/res + every AAR's res/, producing
#      R.java for the app package and every library package, and the resource
#      package (resources.ap_: resources.arsc + compiled xml + assets + manifest);
#   3. writes com/android/tools/test_config.properties for Robolectric;
#   4. compiles the AIDL interfaces under src/main/aidl with Debian's aidl.
# usage: aapt.sh <basedir> <build-dir> <app-package>
set -euo pipefail

BASEDIR=$(cd "${1:?basedir}" && pwd)
BUILD=${2:?build dir}
APP_PACKAGE=${3:?app package}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
APP_AIDL=$BASEDIR/src/main/aidl
GEN_AIDL=$BUILD/generated-sources/aidl
AIDL=${AIDL:-aidl}
AAR_MAIN=$BUILD/aar/main
AAR_TEST=$BUILD/aar/test
GEN_R=$BUILD/generated-sources/r
GEN_TEST_RES=$BUILD/generated-test-resources/robolectric
OUT=$BUILD/android
APK=$OUT/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt.sh: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aapt.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
# unzip if present (fast), else the JDK's jar tool (always there when Maven compiles)
if [ -z "${AAR_UNZIP+x}" ]; then AAR_UNZIP=$(command -v unzip || true); fi
unz() { # <zip> <dest-dir>
  mkdir -p "$2"
  if [ -n "$AAR_UNZIP" ]; then "$AAR_UNZIP" -qo "$1" -d "$2"
  else (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi
}

# 1. unpack AARs; their classes -> target/classes (main) and target/test-classes (test only)
extract_classes() { # <dir with *.aar> <dest>
  local root=$1 dest=$2 aar dir jar
  [ -d "$root" ] || return 0
  rm -rf "$root/exploded"
  mkdir -p "$dest" "$root/exploded"
  for aar in "$root"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$root/exploded/$(basename "$aar" .aar)
    unz "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unz "$jar" "$dest"
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
extract_classes "$AAR_MAIN" "$BUILD/classes"
extract_classes "$AAR_TEST" "$BUILD/test-classes"

# 2. aapt over app res + every main AAR's res, one run
rm -rf "$GEN_R" "$OUT"
mkdir -p "$GEN_R" "$OUT/assets"

res_args=(-S "$APP_RES")      # first -S wins: the app overrides its libraries
packages=()
for aar in "$AAR_MAIN"/exploded/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$aar/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "${aar%/}/res"); fi
  if [ -d "$aar/assets" ]; then cp -R "$aar/assets/." "$OUT/assets/"; fi
done
# app assets last, so they win over same-named library assets
if [ -d "$APP_ASSETS" ]; then cp -R "$APP_ASSETS/." "$OUT/assets/"; fi
extra_args=()
if [ ${#packages[@]} -gt 0 ]; then extra_args=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -J "$GEN_R" \
  "${extra_args[@]}" \
  -F "$APK"
{ set +x; } 2>/dev/null

# 3. Robolectric "build system API" config, read from the test classpath
mkdir -p "$GEN_TEST_RES/com/android/tools"
cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
# 4. AIDL interfaces -> Java (parcelable declarations are only imported)
rm -rf "$GEN_AIDL"
mkdir -p "$GEN_AIDL"
if [ -d "$APP_AIDL" ]; then
  command -v "$AIDL" >/dev/null || { echo "aapt.sh: '$AIDL' not found: apt-get install aidl" >&2; exit 1; }
  for f in $(grep -rl '^ *interface ' "$APP_AIDL" --include='*.aidl'); do
    "$AIDL" --lang=java -I "$APP_AIDL" -o "$GEN_AIDL" "$f"
  done
fi

echo "aapt.sh: R.java for $APP_PACKAGE ${packages[*]}; resources in $APK"
