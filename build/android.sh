#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes in
# target/classes, runs aapt once to make R (for the app and for each AAR's package) and the
# resource APK, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(pwd)
t=${1:-$base/target}
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
	d=$t/aar/$(basename "$aar" .aar)
	mkdir -p "$d"
	unzip -qo "$aar" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
	for jar in "$d"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
	done
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
	-M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
	${extra:+--extra-packages "$extra"} \
	-I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
# The committed R of com.norsaria.utils and Manifest.java stay; drop aapt's copies.
rm -rf "$t/generated-sources/r/com/norsaria/utils" "$t/generated-sources/r/com/norsaria/kulturegeek/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
