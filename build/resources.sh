#!/bin/sh
# Compiles the resources with Debian's aapt into R classes and the resource package that Robolectric
# loads, and brings the served Android libraries' classes into the build (see shared/BUILD.md).
set -e
T="${1:-$(pwd)/target}"
L="$T/libs"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/classes/com/android/tools"
for lib in ptr vpi photoview dslv monitor; do [ -d "$L/$lib" ] || unzip -qo "$L/$lib.zip" -d "$L/$lib"; done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$L/ptr/res" -S "$L/vpi/res" -S "$L/dslv/res" --auto-add-overlay \
  --extra-packages com.caldanor.dangzheng:com.handmark.pulltorefresh.library:com.viewpagerindicator:com.mobeta.android.dslv \
  -I "$FW" -F "$T/resources.ap_"
# the given org/caldanor/android/R.java stays: its ids are pinned in res/values/public.xml
rm -rf "$T/generated-sources/r/org"
for aar in photoview dslv; do (cd "$T/classes" && unzip -qo "$L/$aar/classes.jar" -x 'META-INF/*'); done
if [ ! -f "$T/classes/com/viewpagerindicator/TabPageIndicator.class" ]; then
  javac -nowarn -source 8 -target 8 -encoding UTF-8 -d "$T/classes" -cp "$L/android.jar:$L/support-v4.jar" \
    $(find "$L/vpi/src" -name '*.java') "$T/generated-sources/r/com/viewpagerindicator/R.java" 2>&1 | grep -v '^warning\|^Note' || true
fi
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.caldanor.dangzheng.yiyuan
PROPS
