#!/bin/sh
# generate-sources, after dependency:copy-dependencies copied every AAR to target/aars/
set -e
T=target; S=""; P=""
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar)/; unzip -qo $a -d $d
  [ -d "$d/res" ] && S="$S -S $d/res" && find $d/res -path '*/values*' -name '*.xml' | xargs -r sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && P="$P:$p"   # only libraries that have resources need an R
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
done
# aapt1 wants ids declared before '@id/x' forward references: declare every referenced id
mkdir -p $T/ids/values
{ echo '<resources>'; cat $T/aar/*/res/layout*/*.xml src/main/res/layout*/*.xml | grep -o '@+\?id/[A-Za-z0-9_.]*' | sed 's#.*/##' | sort -u \
  | sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } > $T/ids/values/ids.xml
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S -S $T/ids \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${P#:}" -F $T/resources.ap_
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_custom_package=co.arya.wuanz
PROPS
