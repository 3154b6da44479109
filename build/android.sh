#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AAR dependencies that Maven copied to target/aar
# (classes onto the class path, res/ folders collected), runs aapt to make R for the app and each
# library and target/resources.ap_, and writes the config Robolectric reads from the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
gen=target/generated-sources/aapt
mkdir -p target/classes target/test-classes "$gen" target/test-classes/com/android/tools
res=()
pkgs=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    case $(basename "$dir") in
        androidx.test.*) out=target/test-classes ;;
        *) out=target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.jalrafen.coffee_automatization
PROPS
