#!/bin/bash
# Build step: puts the AARs' classes on the class paths and makes R and the resource file with aapt.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/x
for a in support-v4 monitor; do
  rm -rf $t/aar/x/$a && unzip -qo $t/aar/$a.aar -d $t/aar/x/$a
done
dest() { [ "$1" = monitor ] && echo $t/test-classes || echo $t/classes; }
for a in support-v4 monitor; do
  for j in $t/aar/x/$a/classes.jar $t/aar/x/$a/libs/*.jar; do
    [ -f "$j" ] && (cd "$(dest $a)" && unzip -qo "$OLDPWD/$j" -x 'META-INF/*')
  done
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
