#!/usr/bin/env python3
"""aapt v1 knows no <macro> (an aapt2 resource type): put each macro's value in place of its
@macro/name references and drop the definitions. Usage: inline-macros.py <res dir>"""
import os
import re
import sys

res = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
values = {}
for p in files:
    with open(p, encoding="utf-8") as fh:
        for name, value in macro.findall(fh.read()):
            values[name] = value.strip()
if values:
    ref = re.compile(r"@macro/([A-Za-z0-9_]+)")
    for p in files:
        with open(p, encoding="utf-8") as fh:
            text = fh.read()
        new = ref.sub(lambda m: values[m.group(1)], macro.sub("", text))
        if new != text:
            with open(p, "w", encoding="utf-8") as fh:
                fh.write(new)
