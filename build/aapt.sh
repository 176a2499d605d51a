#!/usr/bin/env bash
# Unpacks the AAR libraries, puts their classes beside the app's and packages all resources with aapt.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res="-S src/main/res"; pkgs=""
for a in $t/aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  # androidx.core is there for its classes; its resources repeat support-compat's
  case $d in */androidx.*) ;; *) [ -d "$d/res" ] && res="$res -S $d/res";; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
# the test libraries (Robolectric brings androidx.test AARs) go beside the tests
mkdir -p $t/test-classes
for a in $t/aar-test/*.aar; do
  [ -e "$a" ] && unzip -p "$a" classes.jar > $t/test-lib.jar && unzip -qo $t/test-lib.jar -d $t/test-classes -x 'META-INF/*'
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages "${pkgs#:}" -F $t/resources.ap_
