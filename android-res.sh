#!/bin/bash
# Copy the sources that compile (all of src/main/java but the pom's excluded.sources) to target/src,
# unpack the AARs copied by maven-dependency-plugin into target/aar, put their classes into
# target/classes, compile all resources with aapt (v1) and write Robolectric's test config.
set -euo pipefail
T=target; C=$T/classes; mkdir -p $C $T/gen $T/test-classes/com/android/tools
rm -rf $T/src; cp -r src/main/java $T/src
for f in $EXCLUDED_SOURCES; do rm -f "$T/src/$f"; done
S=(); P=()
for f in $T/aar/*.aar; do
  d=${f%.aar}
  if [ ! -d $d ]; then
    unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $C; done
    [ -d $d/res ] && find $d/res -name '*.xml' -path '*/values*' -exec sed -i -e 's|<id name=|<item type="id" name=|g' -e '/<attr name="android:lStar"/d' {} +
  fi
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/gen \
  --extra-packages $(IFS=:; echo "${P[*]}")
javac -nowarn -d $C $(find $T/gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.nordavik.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
