# Unpacks each AAR that Maven copied to target/dependency, links all resources with aapt into
# target/res.apk, compiles the R classes and tells Robolectric where the manifest and resources are.
cd target
for aar in dependency/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] || continue
  RES="$RES -S $dir/res"
  PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk --extra-packages "${PACKAGES#:}"
javac -nowarn -d classes $(find r -name R.java)
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/res.apk\n' \
  > test-classes/com/android/tools/test_config.properties
