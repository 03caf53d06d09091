#!/usr/bin/env python3
"""生成 src/main/assets/cedadash（SQLite：region、carservice、carbrand）。

地区数据来自 npm 包 china-area-data@5.0.1（MIT，GB/T 2260 代码）的 data.json：
  cd /tmp && npm pack china-area-data@5.0.1 && tar xzf china-area-data-5.0.1.tgz
  python3 tools/make-cedadash.py /tmp/package/data.json src/main/assets/cedadash
region(id 自身代码, name, parent 上级代码；省的上级为 000000)，每个省有市、每个市有区：
港澳的区直接挂在省下，这里补一级市（省代码前两位 + 0100，名称同省）。
包中台湾有 6 个区代码重复（710300 与 710400 下），重复的只保留第一个。
"""
import json
import os
import sqlite3
import sys

src, out = sys.argv[1], sys.argv[2]
d = json.load(open(src, encoding='utf-8'))
rows = []
for p, pname in sorted(d['86'].items()):
	rows.append((p, pname, '000000'))
	cities = d[p]
	if not any(c in d for c in cities):
		cities, d[p[:2] + '0100'] = {p[:2] + '0100': pname}, cities
	for c, cname in sorted(cities.items()):
		rows.append((c, cname, p))
		areas = d[c]
		assert areas, c
		rows += [(a, aname, c) for a, aname in sorted(areas.items())]

if os.path.exists(out):
	os.remove(out)
db = sqlite3.connect(out)
db.executescript('''
CREATE TABLE region (id TEXT PRIMARY KEY, name TEXT NOT NULL, parent TEXT);
CREATE INDEX region_parent ON region (parent);
CREATE TABLE carservice (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE carbrand (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
''')
db.executemany('INSERT OR IGNORE INTO region VALUES (?, ?, ?)', sorted(rows, key=lambda r: r[0]))
db.executemany('INSERT INTO carservice VALUES (?, ?)',
		enumerate(['普通洗车', '精洗', '打蜡', '内饰清洗', '抛光'], 1))
db.executemany('INSERT INTO carbrand VALUES (?, ?)', enumerate(
		['大众', '丰田', '本田', '日产', '别克', '奔驰', '宝马', '奥迪', '福特', '现代', '比亚迪', '吉利'], 1))
db.commit()
db.execute('VACUUM')
db.close()
