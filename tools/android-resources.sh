#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): javac and surefire can't read an aar, so the
# aars Maven copied to target/aar-main and target/aar-test are unpacked here. Their classes go to
# target/classes and target/test-classes; one run of Debian's aapt makes R for the app and for every
# library with resources, and the resources apk; test_config.properties tells Robolectric where they are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # folder of copied aars, destination of their classes
  mkdir -p "$2"
  for aar in "$target/$1"/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -qqo "$dir/classes.jar" -d "$2"
    fi
  done
}
unpack aar-main "$target/classes"
unpack aar-test "$target/test-classes"

res=() packages=()
for aar in "$target"/aar-main/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.evdeza.fifaarena.fo4
PROPERTIES
