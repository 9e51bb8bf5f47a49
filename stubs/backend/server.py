#!/usr/bin/env python3
"""Stand-in for the app's backend (the real one can't be had): the danger report and danger
database endpoints the app calls, over a local SQLite danger database (table Camera, as in the
bundled src/main/res/raw/dangers_base.bin).

  python3 stubs/backend/server.py [--port 8085] [--db PATH]

POST /api/camera/insert   JSON body of BackendApi.sendDanger -> one Camera row, answers {"id": N}
GET  /api/camera/database the database file (what DownloadsDataHelper saves as db/2dBase.bin)
GET  /api/camera/list     the Camera rows as JSON (for tests)
Port 0 picks a free port. Prints "listening on 127.0.0.1:PORT" once ready.
"""
import argparse
import json
import os
import shutil
import sqlite3
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

BUNDLED = os.path.join(os.path.dirname(os.path.abspath(__file__)),
                       "..", "..", "src", "main", "res", "raw", "dangers_base.bin")
COLUMNS = ("id", "latitude", "longitude", "type", "flags", "direction", "directionType", "speedLimit")


class Handler(BaseHTTPRequestHandler):
    db_path = None

    def reply(self, code, body, content_type="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if self.path != "/api/camera/insert":
            return self.reply(404, b'{"error":"not found"}')
        try:
            data = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            coord = data["coord"]
            values = (coord["latitude"], coord["longitude"], data.get("type"), data.get("flags"),
                      data.get("direction"), data.get("directionType"), data.get("speedLimit"))
        except (ValueError, KeyError, TypeError):
            return self.reply(400, b'{"error":"bad request"}')
        with sqlite3.connect(self.db_path) as db:
            cur = db.execute("INSERT INTO Camera (latitude, longitude, type, flags, direction,"
                             " directionType, speedLimit) VALUES (?, ?, ?, ?, ?, ?, ?)", values)
            new_id = cur.lastrowid
        db.close()
        self.reply(200, json.dumps({"id": new_id}).encode())

    def do_GET(self):
        if self.path == "/api/camera/database":
            with open(self.db_path, "rb") as f:
                return self.reply(200, f.read(), "application/octet-stream")
        if self.path == "/api/camera/list":
            db = sqlite3.connect(self.db_path)
            rows = db.execute("SELECT " + ", ".join(COLUMNS) + " FROM Camera ORDER BY id").fetchall()
            db.close()
            return self.reply(200, json.dumps([dict(zip(COLUMNS, r)) for r in rows]).encode())
        self.reply(404, b'{"error":"not found"}')


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's backend")
    parser.add_argument("--port", type=int, default=8085)
    parser.add_argument("--db", help="danger database (default: a temp file)")
    args = parser.parse_args()
    if args.db is None:
        args.db = os.path.join(tempfile.mkdtemp(prefix="backend-"), "dangers.db")
    if not os.path.exists(args.db):
        shutil.copyfile(BUNDLED, args.db)
    Handler.db_path = args.db
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
