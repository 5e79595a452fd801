;; Ionia, the ad SDK's security module (src/main/assets/ionia/security.wasm is this file built
;; with wat2wasm). The SDK calls security_exec(op, ptr, len), which answers a pointer to a
;; little-endian length and that many bytes, or 0 for an empty answer. It keeps the device's eid
;; and token, counts the ad events it is told of, and frames the two requests of its server:
;; a packet is type 0, a payload length and the payload: "", the request body, then the headers
;; X-Zilean (eid), X-Fortune (device token), X-Zac, X-Ver and Request-Id.
(module
  (memory (export "memory") 1)
  ;; 0..255 constants; 1024 eid; 2048 device token; 4096 input; 32768 output
  (data (i32.const 0) "ok")
  (data (i32.const 8) "1")
  (data (i32.const 12) "0")
  (data (i32.const 16) "ionia-resolve")
  (data (i32.const 32) "ionia-enrich")
  (global $events (mut i32) (i32.const 0))
  (global $ready (mut i32) (i32.const 0))
  (global $flags (mut i64) (i64.const 0))
  (global $out (mut i32) (i32.const 0))

  (func (export "alloc") (param $len i32) (result i32)
    i32.const 4096)

  (func $begin (global.set $out (i32.const 32772)))
  (func $i32 (param $v i32)
    (i32.store (global.get $out) (local.get $v))
    (global.set $out (i32.add (global.get $out) (i32.const 4))))
  (func $bytes (param $ptr i32) (param $len i32)
    (call $i32 (local.get $len))
    (memory.copy (global.get $out) (local.get $ptr) (local.get $len))
    (global.set $out (i32.add (global.get $out) (local.get $len))))
  (func $slot (param $slot i32)
    (call $bytes (i32.add (local.get $slot) (i32.const 4)) (i32.load (local.get $slot))))
  (func $end (result i32)
    (i32.store (i32.const 32768) (i32.sub (global.get $out) (i32.const 32772)))
    i32.const 32768)
  (func $answer (param $ptr i32) (param $len i32) (result i32)
    call $begin
    (memory.copy (i32.const 32772) (local.get $ptr) (local.get $len))
    (global.set $out (i32.add (i32.const 32772) (local.get $len)))
    call $end)
  (func $keep (param $slot i32) (param $ptr i32) (param $len i32) (result i32)
    (i32.store (local.get $slot) (local.get $len))
    (memory.copy (i32.add (local.get $slot) (i32.const 4)) (local.get $ptr) (local.get $len))
    (call $answer (i32.const 0) (i32.const 2)))
  ;; a packet around the input, with the request id at $id (13 or 12 bytes)
  (func $packet (param $ptr i32) (param $len i32) (param $id i32) (param $idlen i32) (result i32)
    (local $size i32)
    call $begin
    (call $i32 (i32.const 0))
    (local.set $size (global.get $out))
    (call $i32 (i32.const 0))
    (call $bytes (i32.const 0) (i32.const 0))
    (call $bytes (local.get $ptr) (local.get $len))
    (call $slot (i32.const 1024))
    (call $slot (i32.const 2048))
    (call $bytes (i32.const 0) (i32.const 0))
    (call $bytes (i32.const 8) (i32.const 1))
    (call $bytes (local.get $id) (local.get $idlen))
    (i32.store (local.get $size) (i32.sub (global.get $out) (i32.add (local.get $size) (i32.const 4))))
    call $end)

  (func (export "security_exec") (param $op i32) (param $ptr i32) (param $len i32) (result i32)
    ;; 1 init: media id, versions and flags
    (if (i32.eq (local.get $op) (i32.const 1)) (then
      (global.set $ready (i32.const 1))
      (return (call $answer (i32.const 0) (i32.const 2)))))
    (if (i32.eqz (global.get $ready)) (then (return (i32.const 0))))
    ;; 2 eid, 3 device token: kept; a token settles the events counted so far
    (if (i32.eq (local.get $op) (i32.const 2)) (then
      (return (call $keep (i32.const 1024) (local.get $ptr) (local.get $len)))))
    (if (i32.eq (local.get $op) (i32.const 3)) (then
      (global.set $events (i32.const 0))
      (return (call $keep (i32.const 2048) (local.get $ptr) (local.get $len)))))
    ;; 16 resolve and 17 enrich requests
    (if (i32.eq (local.get $op) (i32.const 16)) (then
      (return (call $packet (local.get $ptr) (local.get $len) (i32.const 16) (i32.const 13)))))
    (if (i32.eq (local.get $op) (i32.const 17)) (then
      (return (call $packet (local.get $ptr) (local.get $len) (i32.const 32) (i32.const 12)))))
    ;; 18 whether events wait for a token: "1" or "0"
    (if (i32.eq (local.get $op) (i32.const 18)) (then
      (return (call $answer (select (i32.const 8) (i32.const 12) (global.get $events)) (i32.const 1)))))
    ;; 20 ad shown, 21 ad closed
    (if (i32.or (i32.eq (local.get $op) (i32.const 20)) (i32.eq (local.get $op) (i32.const 21))) (then
      (global.set $events (i32.add (global.get $events) (i32.const 1)))
      (return (call $answer (i32.const 0) (i32.const 2)))))
    ;; 24 security input: taken as the payload of the next enrich request
    (if (i32.eq (local.get $op) (i32.const 24)) (then
      (return (call $answer (local.get $ptr) (local.get $len)))))
    ;; 26 the packet key in use (12)
    (if (i32.eq (local.get $op) (i32.const 26)) (then
      (i32.store8 (i32.const 255) (i32.const 12))
      (return (call $answer (i32.const 255) (i32.const 1)))))
    ;; 27 flags, 8 bytes little-endian
    (if (i32.eq (local.get $op) (i32.const 27)) (then
      (global.set $flags (i64.load (local.get $ptr)))
      (return (call $answer (i32.const 0) (i32.const 2)))))
    i32.const 0)

  ;; a touch on the ad while it shows counts as an event
  (func (export "security_motion") (param $ad i32) (param $adlen i32) (param $action i32)
      (param $x f32) (param $y f32) (param $time i64) (result i32)
    (global.set $events (i32.add (global.get $events) (i32.const 1)))
    i32.const 1))
