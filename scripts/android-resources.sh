#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the support AARs (classes onto the class path, res to aapt),
# the test AARs' classes onto the test class path, makes R for the app and the AARs' packages with Debian's aapt, the resource package Robolectric's binary mode reads,
# and the test_config.properties that points Robolectric at it; and the server replacement's TLS key pair
# (target/stubserver.p12) with the trust store that holds its certificate (target/stubserver-trust.p12).
set -euo pipefail
framework_res="$1"
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/aar-test/*.aar; do
  unzip -q -o -d "$target/aar-test" "$aar" classes.jar && unzip -q -o "$target/aar-test/classes.jar" -d "$target/test-classes"
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework_res" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.syvaren.cps.shopping
PROPS
if [ ! -f "$target/stubserver-trust.p12" ]; then
  rm -f "$target/stubserver.p12" "$target/stubserver.cer"
  keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
    -ext SAN=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore "$target/stubserver.p12" -storepass changeit 2>/dev/null
  keytool -exportcert -alias stubserver -keystore "$target/stubserver.p12" -storepass changeit -file "$target/stubserver.cer"
  keytool -importcert -noprompt -alias stubserver -file "$target/stubserver.cer" -storetype PKCS12 \
    -keystore "$target/stubserver-trust.p12" -storepass changeit
fi
