#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars: each into its own folder (its res is
# read by aapt.sh), its classes.jar and libs/*.jar into target/classes, or into
# target/test-classes for the test-only AARs. Maven puts no AAR on a class path by itself.
set -e
target=$1
mkdir -p "$target/tmp"
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for classes in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -e "$classes" ]; then
                (cd "$2" && jar xf "$classes")
            fi
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"
