"""Shared by the servers' stand-ins in stubs/: JSON answers, and the loopback server that prints its port."""
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class JsonHandler(BaseHTTPRequestHandler):
    """A request handler that answers in JSON and logs nothing."""

    def _send(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def _read_json(self):
        """The posted JSON body ({} when empty); raises ValueError when it isn't JSON."""
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")

    def log_message(self, *args):
        pass


def serve(handler, port):
    """Serves on 127.0.0.1:port (0 = any free port), printing "LISTENING <port>" first."""
    server = ThreadingHTTPServer(("127.0.0.1", port), handler)
    print("LISTENING %d" % server.server_address[1], flush=True)
    server.serve_forever()
