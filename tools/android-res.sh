#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin runs it in generate-sources,
# after maven-dependency-plugin copied every AAR dependency to target/aar/<groupId>.<artifactId>.aar):
#  1. unpacks each AAR to target/aar/<groupId>.<artifactId>/ and unzips its classes.jar
#     (and libs/*.jar) into target/classes, which javac and surefire already have on the class path;
#  2. runs Debian's aapt over src/main/res (+ src/main/assets) and the AARs' res/ folders:
#     R.java for the app package and every library package -> target/generated-sources/r,
#     compiled resources + binary manifest + assets -> target/resources.ap_;
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
shopt -s nullglob
base=$(cd "${1:-.}" && pwd)
target=${2:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml

if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-res.sh: installing aapt and android-framework-res" >&2
    { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res; } >&2
  else
    echo "android-res.sh: needs aapt and $fw: apt-get install -y aapt android-framework-res" >&2
    exit 1
  fi
fi

mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
# com.dalrolio.ecg.chatui.lib.R is the chat UI's R class (its sources import it).
pkgs=(com.dalrolio.ecg.chatui.lib)
seen=" "
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}/
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n1)")
    # androidx twins of support libraries (androidx.core 1.0.0 = support-compat 28.0.0, pulled in
    # by newer Play services / Firebase) ship byte-identical res/ that aapt refuses twice: add once.
    sum=$(cd "${aar}res" && find . -type f | LC_ALL=C sort | xargs md5sum | md5sum | cut -c1-32)
    case $seen in *" $sum "*) continue ;; esac
    seen="$seen$sum "
    res+=(-S "${aar}res")
  fi
done

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay -M "$manifest" -I "$fw" \
  "${res[@]}" "${assets[@]}" "${extra[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
PROPS
