#!/usr/bin/env bash
# Unpacks the support AARs (Maven puts no AAR on a class path): their classes go into
# target/classes, beside the library's own (the jar leaves them out), and their resources are
# merged with the library's by aapt, which makes com.lanmevan.R, the support packages' R classes
# and target/resources.ap_ for Robolectric.
# Usage: build/android-resources.sh <folder of the copied .aar files> <framework-res.apk>
set -euo pipefail
aars=$1
framework=$2
mkdir -p target/classes target/generated-sources/r
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "$dir/classes.jar")
    fi
done
rm -rf target/classes/META-INF
extra=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars"/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res \
    -S "$aars/com.android.support.appcompat-v7-28.0.0/res" \
    -S "$aars/com.android.support.support-compat-28.0.0/res" \
    -S "$aars/com.android.support.coordinatorlayout-28.0.0/res" \
    -A src/main/assets -I "$framework" -F target/resources.ap_
