#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and builds R and the resource table.
set -e
t=${1:-target}
rm -rf $t/aar-x $t/generated-sources/r; mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=(-S src/main/res); pk=making.mf.com.mmlib:com.velrorix
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename $a .aar); mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && { unzip -q -o $d/classes.jar -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; }
  [ -d $d/res ] && res+=(-S $d/res)
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); pk=$pk:$p
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pk \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_merged_assets=$PWD/src/main/assets
P
