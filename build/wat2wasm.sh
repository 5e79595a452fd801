#!/bin/sh
# Rebuilds the WebAssembly modules from their text: src/main/wasm/ionia.wat (the security module
# the app ships) and the test modules of src/test/wasm. Uses the registry's wat2wasm for the JVM
# (com.dylibso.chicory:wabt); the built .wasm files are kept in the tree.
set -e
cd "$(dirname "$0")/.."
mvn -q dependency:get -Dartifact=com.dylibso.chicory:wabt:1.7.5 -Dtransitive=true
CP="$(find ~/.m2/repository/com/dylibso/chicory ~/.m2/repository/io/roastedroot -name '*.jar' | tr '\n' ':')"
mkdir -p target/wabt
cat > target/wabt/W2W.java <<'JAVA'
public class W2W {
    public static void main(String[] a) throws Exception {
        java.nio.file.Files.write(java.nio.file.Paths.get(a[1]),
                com.dylibso.chicory.wabt.Wat2Wasm.parse(new java.io.File(a[0])));
    }
}
JAVA
java -cp "$CP" target/wabt/W2W.java src/main/wasm/ionia.wat src/main/assets/ionia/security.wasm
for wat in src/test/wasm/*.wat; do
    java -cp "$CP" target/wabt/W2W.java "$wat" "src/test/resources/dirichlet/$(basename "$wat" .wat).wasm"
done
