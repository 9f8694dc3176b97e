#!/usr/bin/env bash
# Compiles a private copy of the work tree (no target/, no .git) with `mvn -o -q -B test-compile`
# and prints only the compiler errors (paths shown as in this tree); $1, if given, is a grep -E
# pattern the error lines must match (e.g. `scripts/check.sh ui/main/`). Safe to run several at once.
# Reuses the unpacked AARs of ./target when a full build has made them. Kotlin errors stop the
# build before javac runs, so Java errors show up once the Kotlin code compiles.
set -u
src=$(cd "$(dirname "$0")/.." && pwd)
tmp=$(mktemp -d /tmp/check.XXXXXX)
trap 'rm -rf "$tmp"' EXIT
tar -C "$src" --exclude=./target --exclude=./.git -cf - . | tar -C "$tmp" -xf -
if [ -d "$src/target/aar-classes" ]; then
  mkdir -p "$tmp/target"
  cp -a "$src/target/aars" "$src/target/aar" "$src/target/aar-classes" "$tmp/target/" 2>/dev/null
fi
(cd "$tmp" && mvn -o -q -B test-compile) > "$tmp/log" 2>&1
rc=$?
grep -E '^(\[ERROR\] (file://)?/|e: )|^[^ ]+: error:' "$tmp/log" | sed "s#file://##; s#$tmp#$src#g" | awk '!seen[$0]++' | grep -E -- "${1:-.}"
[ $rc -ne 0 ] && ! grep -qE '^(\[ERROR\] (file://)?/|e: )|^[^ ]+: error:' "$tmp/log" && tail -20 "$tmp/log"
exit $rc
