#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes, and
# runs aapt to make R (with the libraries' R classes) and the resource apk that Robolectric loads.
set -e
T=target; A=$T/aars; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=''; P=''
for f in $A/*.aar; do
    d=${f%.aar}; rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $f))
    [ -f $d/classes.jar ] && (cd $T/classes && jar xf ../aars/$(basename $d)/classes.jar)
    if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
        S="$S -S $d/res"
        P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
    --extra-packages ${P#:} -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calrelio.hbapps.weather.forecast\nandroid_merged_assets=%s\n' \
    $PWD/$T/resources.ap_ $PWD/src/main/AndroidManifest.xml $PWD/src/main/assets \
    > $T/test-classes/com/android/tools/test_config.properties
