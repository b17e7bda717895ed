#!/bin/sh
# Runs before compiling (Maven's generate-sources phase):
# 1. unpacks the AARs Maven copied to target/aar-files and puts their classes.jar on the class path;
# 2. links the app's res and every AAR's res with Debian's aapt: R for the app and for each package
#    in build/r-packages.txt, and the resources apk that Robolectric reads;
# 3. stages src/main/java into target/staged, less the files in build/pending.txt and
#    build/pending-new.txt (not yet in the build).
set -e
mkdir -p target/generated-sources/r target/classes target/test-classes
S=""; P=""
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && unzip -qo "../../../$f"); }
done
find target/aar -path "*/res/values*" -name "*.xml" -exec sed -i "s/<id name=/<item type=\"id\" name=/g" {} +
for d in target/aar/*/; do
  n=$(basename "$d")
  if [ -f "$d/classes.jar" ]; then
    case $n in monitor*) out=target/test-classes;; *) out=target/classes;; esac
    (cd "$out" && unzip -qo "../../$d/classes.jar" -x "META-INF/*" 2>/dev/null || true)
    # Kotlin finds an AAR's top-level functions (viewModels, lifecycleScope...) through its module file
    (cd "$out" && unzip -qo "../../$d/classes.jar" "META-INF/*.kotlin_module" 2>/dev/null || true)
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
EXTRA=$(grep -v '^#' build/r-packages.txt | tr '\n' ':' | sed 's/:$//')
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F target/resources.ap_ --extra-packages "$EXTRA$P"
# aapt writes no directory entries, and Robolectric lists an asset folder's subfolders only from
# those (assets/skinres listed "15/buildinfo", not the skin "15"): the JDK's jar adds them.
jar --update --no-manifest --file target/resources.ap_ -C src/main assets
rm -rf target/staged
cp -r src/main/java target/staged
cat build/pending.txt build/pending-new.txt | grep -v '^#' | (cd target/staged && xargs -r rm -f)
