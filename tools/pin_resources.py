#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that res/ ships is pinned to
its id in src/main/java/com/almenix/R.java (aapt then gives the apk the same ids as R.java).
Run it after adding or removing a resource; it names those that R.java lacks."""
import os, re, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/almenix/R.java")

def r_ids():
    ids, cls = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cls = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
        if m and cls != "styleable":
            ids[(cls, m.group(1))] = m.group(2)
    return ids

def shipped():
    found, used_ids = set(), set()
    for d in sorted(os.listdir(RES)):
        folder = os.path.join(RES, d)
        kind = d.split("-")[0]
        for f in sorted(os.listdir(folder)):
            path = os.path.join(folder, f)
            text = open(path, encoding="utf-8", errors="ignore").read() if f.endswith(".xml") else ""
            used_ids.update(re.findall(r"@\+?id/(\w+)", text))
            if kind == "values":
                if f in ("public.xml", "ids.xml"):
                    continue
                for tag, name in re.findall(r"<(string-array|integer-array|array|string|color|dimen|style)\s+name=\"([\w.]+)\"", text):
                    t = "array" if tag.endswith("array") else tag
                    found.add((t, name.replace(".", "_") if t == "style" else name, name))
                for name in re.findall(r"<item\s+type=\"id\"\s+name=\"(\w+)\"", text):
                    used_ids.add(name)
            else:
                name = f.split(".")[0]
                found.add((kind, name, name))
    for name in used_ids:
        found.add(("id", name, name))
    return found

def main():
    ids = r_ids()
    found = shipped()
    missing = sorted((t, n) for t, n, _ in found if (t, n) not in ids)
    for t, n in missing:
        print("not in R.java: %s/%s" % (t, n), file=sys.stderr)
    pins = sorted((ids[(t, n)], t, xmlname) for t, n, xmlname in found if (t, n) in ids)
    with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py from R.java. -->\n<resources>\n')
        for rid, t, name in pins:
            out.write('    <public type="%s" name="%s" id="%s" />\n' % (t, name, rid))
        out.write("</resources>\n")
    with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py from R.java. -->\n<resources>\n')
        for rid, t, name in pins:
            if t == "id":
                out.write('    <item type="id" name="%s" />\n' % name)
        out.write("</resources>\n")
    return 1 if missing else 0

if __name__ == "__main__":
    sys.exit(main())
