#!/usr/bin/env python3
"""Stand-in for the coach's webhook (an automation server outside the app), to run the app here.

Usage: python3 stubs/webhook_server.py PORT   (listens on 127.0.0.1:PORT)
POST /webhook/YOUR_WEBHOOK_ID takes the ChatRequest JSON (sessionId, question, userInfo, canal) and
answers 200 with [{"output": ...}] built from the question; no question gives 400, another path 404.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

WEBHOOK_PATH = "/webhook/YOUR_WEBHOOK_ID"


class WebhookHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != WEBHOOK_PATH:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            request = json.loads(body)
        except ValueError:
            request = None
        question = request.get("question") if isinstance(request, dict) else None
        if not isinstance(question, str) or not question.strip():
            self.send_error(400, "question manquante")
            return
        output = f"Coach (serveur de test) : vous m'avez demandé « {question.strip()} »."
        reply = json.dumps([{"output": output}], ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


if __name__ == "__main__":
    port = int(sys.argv[1])
    print(f"Webhook du coach (stand-in) sur http://127.0.0.1:{port}{WEBHOOK_PATH}", flush=True)
    HTTPServer(("127.0.0.1", port), WebhookHandler).serve_forever()
