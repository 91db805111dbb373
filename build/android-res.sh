#!/usr/bin/env bash
# Android resource step for a Maven build without the Android SDK.
#   android-res.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK
# Input : TARGETDIR/aar/main/*.aar and TARGETDIR/aar/test/*.aar (maven-dependency-plugin copy-dependencies)
# Output: AAR classes (classes.jar + libs/*.jar) unpacked into TARGETDIR/classes (test AARs: TARGETDIR/test-classes)
#         TARGETDIR/generated-sources/r/**/R.java  (app package + every library package)
#         TARGETDIR/android/resources.ap_          (compiled resources + binary manifest, for Robolectric)
set -euo pipefail
base=$1; target=$2; fw=$3
fw_api=29                              # API level of Debian's framework-res.apk
x=$target/aar-x                        # exploded AARs
gen=$target/generated-sources/r
out=$target/android
rm -rf "$x" "$gen" "$out"
mkdir -p "$x" "$gen" "$out" "$target/classes" "$target/test-classes"

libres=()      # -S arguments. aapt v1: the first -S wins a clash, so app res first; libraries follow
               # in file-name order (alphabetical), not in dependency order
pkgs=()        # library packages that need an R class

for scope in main test; do
  dest=$target/classes; [ "$scope" = test ] && dest=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$x/$name
    unzip -q -o "$aar" -d "$d"
    # --- classes: AAR classes.jar plus any bundled libs/*.jar (emoji2 ships libs/repackaged.jar)
    [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$dest"; done
    rm -rf "$dest/META-INF"
    [ "$scope" = test ] && continue                 # test AARs: classes only
    # --- library package (R class needed if the library has any R symbols)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
    # support-compat 28 (for twowayview): classes + an android.support.compat.R, but not its res
    # (androidx.core defines the same resources, so its R fields all resolve)
    case $name in support-compat-*) continue;; esac
    # --- resources, filtered for aapt (v1) linking against framework-res API $fw_api
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      r=$d/res-aapt
      mkdir -p "$r"
      for dir in "$d"/res/*/; do
        q=$(basename "$dir")
        v=$(sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p' <<<"$q")
        if [ -n "$v" ] && [ "$v" -gt "$fw_api" ]; then continue; fi   # e.g. values-v31, color-v31, values-v34
        cp -r "$dir" "$r/$q"
      done
      libres+=(-S "$r")
    fi
  done
done

# --- rewrite AAR res (aapt2-era values) into what aapt v1 accepts
resdirs=("$x"/*/res-aapt)
# aapt2 <macro name="m">?attr/x</macro> (material 1.11): collect, inline every @macro/m, drop the definitions
find "${resdirs[@]}" -path '*/values*/*.xml' -exec grep -ho '<macro name="[^"]*">[^<]*</macro>' {} + \
  | sed 's|<macro name="\([^"]*\)">\([^<]*\)</macro>|\1 \2|' > "$x/macros.txt"
find "${resdirs[@]}" -name '*.xml' -print0 | xargs -0 perl -i -e '
  open(M, "<", "'"$x"'/macros.txt") or die; while (<M>) { chomp; my ($k, $v) = split / /, $_, 2; $m{$k} = $v } close M;
  while (<>) {
    1 while s{\@macro/(\w+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1"}e;
    s{^\s*<macro name="[^"]*">[^<]*</macro>\s*\n}{};
    s{<macro name="[^"]*">[^<]*</macro>}{}g;
    # aapt2 <id name="x"/>  ->  <item type="id" name="x"/>
    s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    # android:lStar (API 31) is unknown to the API-29 framework: drop the styleable entry and the attribute
    s{<attr name="android:lStar"\s*/>}{}g;
    s{\s+android:lStar="[^"]*"}{}g;
    # a format on an android: attr inside a declare-styleable is a redefinition for aapt v1
    s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
    s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g;
    # aapt v1 refuses a fraction in <dimen> ("Fraction types not allowed"): say format="fraction"
    s{<dimen name="([^"]*)">([0-9.]+%p?)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    # aapt2 accepts a forward @id/x to an id created later by @+id/x in the same layout; aapt v1 does not
    s{="\@id/}{="\@+id/}g if $ARGV =~ m{/layout[^/]*/};
    print;
  }'

# the own libraries' packages name R too: aapt writes one for each
pkgs+=(it.app3.android.ut it.app3.android.log it.app3.android.maps it.app3.android.ar obtalor.com.blowfish)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
cmd=(aapt package -f -m --auto-add-overlay
     -M "$base/src/main/AndroidManifest.xml"
     -S "$base/src/main/res" "${libres[@]}" "${assets[@]}"
     -I "$fw"
     --min-sdk-version 21 --target-sdk-version 34
     --extra-packages "$extra"
     -J "$gen"
     -F "$out/resources.ap_")
printf '%q ' "${cmd[@]}" > "$out/aapt-command.txt"; echo >> "$out/aapt-command.txt"
"${cmd[@]}"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar on API >= 31 (ColorStateListInflaterCompat);
# the entry was dropped above, so alias it to the app-namespace lStar slot (same meaning) in every R.java.
find "$gen" -name R.java -print0 | xargs -0 sed -i -E \
  's/^(\s*public static (final )?int )ColorStateListItem_lStar(\s*=\s*[0-9]+;)/&\n\1ColorStateListItem_android_lStar\3/'
