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
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_

# The stub API server's setting: the host names of the app's URLs resolve to this machine, and
# its certificate, made for those names, is the one the app trusts.
s=$t/stub
if [ ! -f $s/trust.p12 ]; then
  mkdir -p $s
  hosts=$(grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's#https?://##' | sort -u)
  for h in $hosts; do echo "127.0.0.1 $h"; done > $s/hosts
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=stub -validity 3650 \
    -ext "SAN=${san%,}" -keystore $s/stub.p12 -storetype PKCS12 -storepass stubpass >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $s/stub.p12 -storepass stubpass -file $s/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $s/stub.cer -keystore $s/trust.p12 -storetype PKCS12 \
    -storepass stubpass >/dev/null 2>&1
fi
