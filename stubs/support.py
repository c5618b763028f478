#!/usr/bin/env python3
"""Replacement for the support-links endpoint (SupportLinks.SUPPORT_URL).

Returns the links it is given on the command line:

    GET /api/support -> {"telegram": ..., "telegramChannel": ...}

    python3 stubs/support.py --port 0 --telegram https://t.me/HelpDesk --news https://t.me/NewsDesk

Point the app at it with -Dstreameow.support=http://127.0.0.1:PORT/api/support
"""
import argparse

from stubhttp import JsonHandler, serve

LINKS = {}


class Handler(JsonHandler):
    def do_GET(self):
        found = self.path.rstrip("/") == "/api/support"
        self._send(200 if found else 404, LINKS if found else {"error": "not found"})


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--telegram", default="")
    ap.add_argument("--news", default="")
    args = ap.parse_args()
    LINKS.update(telegram=args.telegram, telegramChannel=args.news)
    serve(Handler, args.port)


if __name__ == "__main__":
    main()
