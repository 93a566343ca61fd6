#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build>/aar, puts their classes on the class path
# (androidx test libraries, which only Robolectric brings, on the test class path), and runs aapt
# once for the app and every library with resources: R classes into <build>/gen, the resources
# apk and the test_config.properties that Robolectric reads.
set -euo pipefail
build="$1"; framework="$2"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/gen" "$build/aar"
res_args=(); packages=()
for aar in "$build"/aar/*.aar; do
    name="$(basename "$aar" .aar)"; dir="$build/aar/$name"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    case "$name" in androidx.*) dest="$build/test-classes";; *) dest="$build/classes";; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' > /dev/null 2>&1
    done
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$build/gen" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=net.dalrilio.bali
PROPS
