#!/usr/bin/env bash
# Resource step of the Maven build (called by exec-maven-plugin with the build directory):
# puts the classes of every unpacked AAR where javac, kotlinc and surefire read them, then runs
# Debian's aapt over src/main/res and every AAR's res and assets, making R (the app's and each
# library's), the resource APK, and Robolectric's test_config.properties.
set -euo pipefail
B=$1
P=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/assets"

res=() pkgs=()
for f in "$B"/aar-files/*.aar; do
  d="$B/aars/$(basename "$f" .aar)"
  [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
for aar in "$B"/aars/*/; do
  name=$(basename "$aar")
  dest="$B/classes"
  [ "$name" = monitor ] && dest="$B/test-classes"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  [ -d "$aar"assets ] && cp -r "$aar"assets/. "$B/assets/"
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    res+=(-S "${aar}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n1)")
  fi
done
[ -d "$P/src/main/assets" ] && cp -r "$P/src/main/assets/." "$B/assets/"

aapt package -f -m --auto-add-overlay \
  -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" "${res[@]}" -A "$B/assets" \
  -I "$FRAMEWORK" -J "$B/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_custom_package=com.zenvoro.focus
PROPS
