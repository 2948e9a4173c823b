#!/bin/bash
# Makes R.java for the app and its AAR libraries, and the binary resources that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
t=target; mkdir -p $t/generated-sources/r $t/generated-sources/apklib $t/test-classes/com/android/tools
res=() pkgs=()
mkdir -p $t/classes
for a in $t/aar/*.aar $t/aar/*.apklib; do
  d=$t/aar-x/$(basename "$a"); mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  # of the apklib's sources, the app uses CirclePageIndicator alone
  [ -d "$d/src" ] && mkdir -p $t/generated-sources/apklib/com/viewpagerindicator && \
    cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $t/generated-sources/apklib/com/viewpagerindicator/
done
for d in $t/aar-x/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res") && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
pkgs+=(br.com.pelranix.nuvemjornaleiro com.jornaleiro.leitor org.melrodex br.com.pelranix.library.playerservice)
# the app's assets, with jQuery (MyFragment injects assets/jquery.js) taken from its webjar
rm -rf $t/assets; cp -r src/main/assets $t/assets
cp $t/webjars/META-INF/resources/webjars/jquery/3.7.1/jquery.min.js $t/assets/jquery.js
assets=(-A $t/assets)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=br.com.pelranix.nuvemjornaleiro.activity
P
