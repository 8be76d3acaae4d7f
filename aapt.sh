#!/usr/bin/env bash
# Android's part of the build, which Maven lacks: the unpacked AARs' classes.jar go on the class path
# (target/classes, test AARs into target/test-classes), and Debian's aapt makes R from the app's res/
# and the AARs' res/, and the resource package that Robolectric loads.
# Usage: aapt.sh FRAMEWORK_RES_APK BUILD_DIR
set -euo pipefail
framework=$1 target=$2 base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
args=() packages=()
# unpack AAR $1 into $2 and its classes into $3
unpack() {
  rm -rf "$2" && unzip -qo "$1" -d "$2"
  [ -f "$2/classes.jar" ] && unzip -qo "$2/classes.jar" -d "$3"
  return 0
}
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  unpack "$file" "$aar" "$target/classes"
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
for file in "$target"/aars-test/*.aar; do
  unpack "$file" "${file%.aar}" "$target/test-classes"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=israel14.mobile
PROPS
