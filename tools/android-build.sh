#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AAR dependencies (classes.jar onto the class path,
# res/ into aapt), generates R for the app, com.artifex.mupdfdemo and every library package, packs the
# resources for Robolectric and builds the JNI libraries. Usage: tools/android-build.sh <target dir>
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/aar-unpacked"

res_args=(-S src/main/res)
packages=com.artifex.mupdfdemo
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=tw.rallanex.yaimmreader
PROPS

if [ -f src/main/c/build.sh ]; then
  bash src/main/c/build.sh "$target/native"
fi
