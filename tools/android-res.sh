#!/bin/sh
# Android resources and AARs for the Maven build, run by exec-maven-plugin in generate-sources
# after maven-dependency-plugin wrote the resolved AAR files to <build dir>/aars.txt (the build dir is
# the first argument, target by default):
#  - unzips each AAR's classes.jar into <build dir>/classes (Maven leaves AARs off the class path)
#  - compiles src/main/res + every AAR's res/ with Debian's aapt (v1) into <build dir>/resources.ap_
#    and R.java for the app and for each AAR package that has resources (<build dir>/generated-sources/r)
#  - packs src/main/assets into it
#  - writes com/android/tools/test_config.properties so Robolectric loads that resource table
set -eu
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
rm -rf "$T/aar" "$T/classes" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
set --
PKGS=
for a in $(tr ':' ' ' < "$T/aars.txt"); do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then
    set -- "$@" -S "$d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# aapt v1 knows API 29: it gets the manifest without the foregroundServiceType of API 34
sed 's/ android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
[ -d src/main/assets ] && set -- "$@" -A src/main/assets
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" -S src/main/res "$@" -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" ${PKGS:+--extra-packages "${PKGS#:}"}
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
