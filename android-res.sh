#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied to target/aars, puts their
# classes beside the app's, and compiles all resources with Debian's aapt into the R sources and
# target/app.ap_, which Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res -S stubs/res)
pkgs=(io.github.yavski.fabspeeddial)
# The support library's resources go before androidx's: aapt keeps the first copy.
for aar in $(ls "$t"/aars/*.aar | grep -v /androidx) $(ls "$t"/aars/androidx*.aar); do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    dest="$t/classes"
    [[ $name == androidx.test* ]] && dest="$t/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [[ -d $dir/res && $name != androidx.test* ]]; then
        res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# Attrs that both the support library and androidx define: aapt reads the -S folders from the
# last one up, so keep the definition it reads first and turn the later ones inside
# declare-styleable into references.
perl -e '
    my %seen;
    for my $dir (@ARGV) {
        my %mine;
        for my $file (glob("$dir/values*/*.xml")) {
            local $/; open(my $in, "<", $file) or next; my $xml = <$in>; close $in;
            while ($xml =~ /<attr\b([^>]*)>/g) {
                my $tag = $1;
                my ($name) = $tag =~ /\bname="([^"]+)"/;
                $mine{$name} = 1 if $name && ($tag =~ /format=/ || $tag !~ m{/$});
            }
            $xml =~ s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{
                my ($open, $body, $close) = ($1, $2, $3);
                $body =~ s{(<attr\b[^>]*?\bname="([^"]+)"[^>]*?/>|<attr\b[^>]*?\bname="([^"]+)"[^>/]*>.*?</attr>)}{
                    my $name = $2 // $3; $seen{$name} ? "<attr name=\"$name\"/>" : $1
                }gse;
                "$open$body$close"
            }gse;
            open(my $out, ">", $file) or die; print $out $xml; close $out;
        }
        %seen = (%seen, %mine);
    }
' $(printf '%s\n' "${res[@]}" | grep -v '^-S$' | grep "^$t/" | tac)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
