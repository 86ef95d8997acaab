/*
 * Common marker type, through EventListener, for both connection and transaction listener
 * interfaces.
 */
package renvoro.sqlService;

import java.util.EventListener;

public interface DataBaseListener extends EventListener {
	// 接続・更新の基底インターフェース。現在は宣言なし。
}
