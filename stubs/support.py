#!/usr/bin/env python3
"""Replacement for the support-links endpoint (SupportLinks.SUPPORT_URL).

Returns the links it is given on the command line:

    GET /api/support -> {"telegram": ..., "telegramChannel": ...}

    python3 stubs/support.py --port 0 --telegram https://t.me/HelpDesk --news https://t.me/NewsDesk

Point the app at it with -Dstreameow.support=http://127.0.0.1:PORT/api/support
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LINKS = {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        found = self.path.rstrip("/") == "/api/support"
        data = json.dumps(LINKS if found else {"error": "not found"}).encode()
        self.send_response(200 if found else 404)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--telegram", default="")
    ap.add_argument("--news", default="")
    args = ap.parse_args()
    LINKS.update(telegram=args.telegram, telegramChannel=args.news)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("LISTENING %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
