;; A reward ad module (test data; trap.wasm is this file built with wat2wasm) that has every
;; export an ad needs but traps once its load request is made.
(module
  (memory (export "memory") 1)
  (func (export "alloc") (param i32) (result i32) i32.const 1024)
  (func (export "ad_load_instance") (param i32 i32 i32 i32 i32) unreachable)
  (func (export "ad_present_instance") (param i32))
  (func (export "ad_send_win_notification_instance") (param i32 i32 i32))
  (func (export "ad_send_loss_notification_instance") (param i32 i32 i32))
  (func (export "on_change_ad_result_instance") (param i32 i32 i32 i32 i32)))
