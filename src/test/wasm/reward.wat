;; A reward ad module (test data; reward.wasm is this file built with wat2wasm). Its ad loads at
;; once; presenting it opens surface 7, whose render builds a root with a title (touches and a
;; click come back), a close button, a modal and an overlay. Callbacks become the ad's events:
;; 101 click onAdClick, 103 modal dismissed onVideoComplete, 104 overlay dismissed
;; onRewardVerify, 102 close onAdClose and the surface closes; other events are echoed back.
(module
  (import "dirichlet" "emit_event" (func $emit (param i32 i32 i32 i32 i32)))
  (import "dirichlet" "surface_create" (func $surface_create (param i32 i32 i32 i32) (result i32)))
  (import "dirichlet" "surface_launch" (func $surface_launch (param i32) (result i32)))
  (import "dirichlet" "surface_close" (func $surface_close (param i32)))
  (import "dirichlet" "view_create" (func $create (param i32 i32 i32 i32 i32)))
  (import "dirichlet" "view_append" (func $append (param i32 i32 i32)))
  (import "dirichlet" "view_style" (func $style (param i32 i32 i32 i32 i32 i32)))
  (import "dirichlet" "view_text" (func $text (param i32 i32 i32 i32)))
  (import "dirichlet" "view_touch" (func $touch (param i32 i32 i32 i32)))
  (import "dirichlet" "view_click" (func $click (param i32 i32 i32)))
  (import "dirichlet" "view_modal" (func $modal (param i32 i32 i32 i32 i32 i32)))
  (import "dirichlet" "view_overlay" (func $overlay (param i32 i32 i32 i32 i32 i32 i32)))
  (memory (export "memory") 1)
  (data (i32.const 0) "onRewardAdLoaded")             ;; 16
  (data (i32.const 16) "{\"price\":10,\"adn_track_id\":\"wasm-track\"}") ;; 40
  (data (i32.const 64) "{}")                          ;; 2
  (data (i32.const 80) "onAdShow")                    ;; 8
  (data (i32.const 96) "onAdClick")                   ;; 9
  (data (i32.const 112) "onAdClose")                  ;; 9
  (data (i32.const 128) "onVideoComplete")            ;; 15
  (data (i32.const 144) "onRewardVerify")             ;; 14
  (data (i32.const 160) "root")                       ;; 4
  (data (i32.const 168) "title")                      ;; 5
  (data (i32.const 176) "close")                      ;; 5
  (data (i32.const 184) "hint")                       ;; 4
  (data (i32.const 192) "banner")                     ;; 6
  (data (i32.const 200) "visible")                    ;; 7
  (data (i32.const 208) "1")                          ;; 1
  (data (i32.const 212) "relayout")                   ;; 8
  (data (i32.const 224) "16,16,200,40")               ;; 12
  (data (i32.const 240) "16,80,80,40")                ;; 11
  (data (i32.const 256) "Reward")                     ;; 6
  (data (i32.const 264) "Close")                      ;; 5
  (data (i32.const 272) "Watch to the end")           ;; 16
  (data (i32.const 288) "Reward granted")             ;; 14
  (data (i32.const 304) "{\"presentation\":\"fullscreen\",\"back_cancelable\":true}") ;; 52
  (global $next (mut i32) (i32.const 0))
  (global $heap (mut i32) (i32.const 4096))

  (func (export "alloc") (param $len i32) (result i32)
    (local $p i32)
    (local.set $p (global.get $heap))
    (global.set $heap (i32.add (global.get $heap) (i32.and (i32.add (local.get $len) (i32.const 7)) (i32.const -8))))
    (if (i32.gt_u (global.get $heap) (i32.const 60000)) (then
      (global.set $heap (i32.const 4096))
      (local.set $p (i32.const 4096))
      (global.set $heap (i32.add (i32.const 4096) (local.get $len)))))
    local.get $p)

  (func (export "ad_create_instance") (result i32)
    (global.set $next (i32.add (global.get $next) (i32.const 1)))
    global.get $next)
  (func (export "ad_load_instance") (param $cb i32) (param i32 i32 i32 i32)
    (call $emit (local.get $cb) (i32.const 0) (i32.const 16) (i32.const 16) (i32.const 40)))
  (func (export "ad_present_instance") (param $id i32)
    (drop (call $surface_create (local.get $id) (i32.const 7) (i32.const 64) (i32.const 2)))
    (drop (call $surface_launch (i32.const 7))))
  (func (export "ad_send_win_notification_instance") (param i32 i32 i32))
  (func (export "ad_send_loss_notification_instance") (param i32 i32 i32))
  (func (export "on_change_ad_result_instance") (param i32 i32 i32 i32 i32))

  (func $show (param $s i32) (param $h i32)
    (call $style (local.get $s) (local.get $h) (i32.const 200) (i32.const 7) (i32.const 208) (i32.const 1)))
  (func (export "ad_render_surface_with_safe_area") (param $i i32) (param $s i32)
      (param f32 f32 f32 f32 f32 f32)
    (call $create (local.get $s) (i32.const 1) (i32.const 0) (i32.const 160) (i32.const 4))
    (call $show (local.get $s) (i32.const 1))
    (call $create (local.get $s) (i32.const 2) (i32.const 1) (i32.const 168) (i32.const 5))
    (call $text (local.get $s) (i32.const 2) (i32.const 256) (i32.const 6))
    (call $style (local.get $s) (i32.const 2) (i32.const 212) (i32.const 8) (i32.const 224) (i32.const 12))
    (call $show (local.get $s) (i32.const 2))
    (call $append (local.get $s) (i32.const 1) (i32.const 2))
    (call $touch (local.get $s) (i32.const 2) (i32.const 100) (i32.const 1))
    (call $click (local.get $s) (i32.const 2) (i32.const 101))
    (call $create (local.get $s) (i32.const 3) (i32.const 1) (i32.const 176) (i32.const 5))
    (call $text (local.get $s) (i32.const 3) (i32.const 264) (i32.const 5))
    (call $style (local.get $s) (i32.const 3) (i32.const 212) (i32.const 8) (i32.const 240) (i32.const 11))
    (call $show (local.get $s) (i32.const 3))
    (call $append (local.get $s) (i32.const 1) (i32.const 3))
    (call $click (local.get $s) (i32.const 3) (i32.const 102))
    (call $create (local.get $s) (i32.const 4) (i32.const 1) (i32.const 184) (i32.const 4))
    (call $text (local.get $s) (i32.const 4) (i32.const 272) (i32.const 16))
    (call $show (local.get $s) (i32.const 4))
    (call $modal (local.get $s) (i32.const 1) (i32.const 4) (i32.const 103) (i32.const -1) (i32.const -1))
    (call $create (local.get $s) (i32.const 5) (i32.const 1) (i32.const 192) (i32.const 6))
    (call $text (local.get $s) (i32.const 5) (i32.const 288) (i32.const 14))
    (call $show (local.get $s) (i32.const 5))
    (call $overlay (local.get $s) (i32.const 6) (i32.const 1) (i32.const 5) (i32.const 104) (i32.const 304) (i32.const 51))
    (call $emit (local.get $i) (i32.const 80) (i32.const 8) (i32.const 64) (i32.const 2)))

  (func (export "wasm_dispatch_event") (param $i i32) (param $t i32) (param $n i32) (param $nl i32)
      (param $p i32) (param $pl i32)
    (if (i32.eq (local.get $t) (i32.const 101)) (then
      (return (call $emit (local.get $i) (i32.const 96) (i32.const 9) (i32.const 64) (i32.const 2)))))
    (if (i32.eq (local.get $t) (i32.const 103)) (then
      (return (call $emit (local.get $i) (i32.const 128) (i32.const 15) (i32.const 64) (i32.const 2)))))
    (if (i32.eq (local.get $t) (i32.const 104)) (then
      (return (call $emit (local.get $i) (i32.const 144) (i32.const 14) (i32.const 64) (i32.const 2)))))
    (if (i32.eq (local.get $t) (i32.const 102)) (then
      (call $emit (local.get $i) (i32.const 112) (i32.const 9) (i32.const 64) (i32.const 2))
      (return (call $surface_close (i32.const 7)))))
    (call $emit (local.get $i) (local.get $n) (local.get $nl) (local.get $p) (local.get $pl))))
