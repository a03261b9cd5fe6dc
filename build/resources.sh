#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt2, keeping the ids that R.java gives,
# tells Robolectric where they are, and makes the stand-in server's TLS key.
set -euo pipefail
T=target
mkdir -p $T/test-classes/com/android/tools
# stable ids from R.java
awk '/static final class/ { kind = $5 }
     /static final int / && kind != "styleable" { printf "si.syvidex.phone:%s/%s = 0x%08x\n", kind, $5, $7 }' \
  src/main/java/si/syvidex/phone/R.java > $T/stable-ids.txt
# compile and link
aapt2 compile --dir src/main/res -o $T/res.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids $T/stable-ids.txt -A src/main/assets $T/res.zip
# where Robolectric finds them
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=si.syvidex.phone
PROPS
# the stand-in server's self-signed key, with every host name in stubs/hosts
if [ ! -f $T/stub-tls.jks ]; then
  san=$(awk '!/^#/ && NF > 1 { printf "%sdns:%s", sep, $2; sep = "," }' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "san=$san,ip:127.0.0.1" -keystore $T/stub-tls.jks -storetype JKS -storepass changeit -keypass changeit \
    > $T/keytool.log 2>&1
fi
# androidx.test:monitor comes as an AAR: its classes.jar goes on the test class path
(cd $T/monitor && jar xf monitor.aar classes.jar)
