#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars.txt), puts their classes where javac and Surefire see them
# (target/classes), rewrites what old aapt can't read in their resources, and runs Debian's aapt over the app's
# and the AARs' resources: R.java for every package (OUT/r) and the resources .ap_ that Robolectric loads.
# Usage: build/aapt.sh [OUT] [CLASSES]   (defaults: target, target/classes)
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-target}; CLASSES=${2:-$OUT/classes}; A=target/aars
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$A"; [ "$CLASSES" = - ] || mkdir -p "$CLASSES"
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
resdirs=(); pkgs=(com.sx.downlib com.dueeeke.videocontroller)
for aar in $(tr ':' ' ' < target/aars.txt); do
  d=$A/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      # old aapt: nothing above API 29, <id> and percent dimens as <item>, no format= on android: attrs,
      # <macro> values inlined, @id/ forward references as @+id/
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      for f in "$d"/res/values*/*.xml; do
        [ -f "$f" ] || continue
        perl -0pi -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
          s/<id name="([^"]+)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
          s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
          s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
          s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g' "$f"
      done
      find "$d/res" -name '*.xml' -print0 | xargs -0 perl -0 -e '
        my (%m, %text);
        for my $f (@ARGV) { local $/; open my $h, "<", $f or next; $text{$f} = <$h>;
          $m{$1} = $2 while $text{$f} =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g }
        exit unless %m;
        for my $f (@ARGV) { my $t = $text{$f}; $t =~ s/<macro name="[^"]+">[^<]*<\/macro>//g;
          $t =~ s/\@macro\/([A-Za-z0-9_]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge;
          if ($t ne $text{$f}) { open my $h, ">", $f; print $h $t } }'
      find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  [ "$CLASSES" != - ] && [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$CLASSES" -x "META-INF/*" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ "$CLASSES" != - ] && [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES" -x "META-INF/*" 2>/dev/null || true; done
  pkg=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I "$FW" -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
