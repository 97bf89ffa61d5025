#!/bin/sh
# Compiles src/main/res with the unpacked AARs' res (aapt, against Debian's framework-res.apk):
# R.java for the app and for each library that has resources into target/generated-sources/r,
# and the resource table into target/resources.ap_, which Robolectric loads.
set -e
base=$1
target=$2
res="-S $base/src/main/res"
packages=""
for lib in "$target"/aars/main/*/; do
    if [ -n "$(find "$lib/res" -type f 2>/dev/null | head -n 1)" ]; then
        res="$res -S $lib/res"
    fi
    if [ -s "$lib/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml")
        packages="$packages${packages:+:}$package"
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    $res \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
