#!/bin/bash
# Maven generate-sources step (after dependency:build-classpath wrote target/aars.txt): AAR classes -> target/classes;
# aapt links app + AAR res -> resources.ap_ + R classes; writes Robolectric's test_config; builds the server stand-in.
set -euo pipefail; cd "$(dirname "$0")/.."; T=$PWD/target
rm -rf "$T/aar" "$T/aapt"; mkdir -p "$T/aar" "$T/aapt/gen" "$T/classes" "$T/test-classes/com/android/tools" "$T/stub/classes"
# the stand-in's TLS key pair; the same file is the test JVM's trust store (surefire argLine)
if [ ! -f "$T/stub/stub.p12" ]; then
  keytool -genkeypair -keystore "$T/stub/stub.p12" -storetype PKCS12 -storepass changeit -alias stub -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=home.company.example -ext SAN=dns:home.company.example,dns:ad.company.example,dns:push.service.example 2>&1; fi
javac -nowarn -encoding UTF-8 -d "$T/stub/classes" stubs/server/*.java
cp stubs/data.properties "$T/stub/data.properties"; rm -f "$T/stub/requests.log"
res=(); pkgs=()
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$T/aar/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
# aapt 10 rejects 3 newer resource forms in the AARs
find "$T/aar" -path '*/res/*' -name '*.xml' -exec sed -i -E 's/"@id\//"@+id\//g; s/<id name=/<item type="id" name=/g;
  s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/aapt/gen" -F "$T/aapt/resources.ap_"
find "$T/aapt/gen" -name R.java | xargs perl -0pi -e 's{/\*.*?\*/}{}gs'
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/aapt/gen" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/aapt/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
