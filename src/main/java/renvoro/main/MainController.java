/*
 * Connects the Swing main window to database sessions, SQL tabs, the object tree and the query
 * history. The constructor shows the window and opens a connect dialog. When that dialog's
 * connection opens, ChangeConnectionPanelSession stores it on a new session panel and, on the
 * Swing event thread, wires the session's menus, tree and history tab. It then asks
 * createConnectionJpanelSql for a first SQL tab, which runs on its own copy of the connection;
 * once that copy opens, ChangeConnectionPanelSql adds the tab and its buttons. Most actions are
 * shared fields that look up the view's current session or SQL panel when they fire. Removing a
 * tab closes its connection through the hierarchy listener.
 */
package renvoro.main;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableRowSorter;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import renvoro.connect.ConnectController;
import renvoro.sqlService.CodeAssistModel;
import renvoro.sqlService.DataBaseConnection;
import renvoro.sqlService.DataBaseConnectionListener;
import renvoro.sqlService.DataBaseTransactionListener;
import renvoro.sqlService.SqlAsyncExecute;
import renvoro.sqlService.SqlExecutedListener;
import renvoro.sqlService.StringConncat;
import renvoro.sqlService.dbobject.DBObject;
import renvoro.sqlService.dbobject.DBObjectTableColumns;
import renvoro.sqlService.dbobject.DBObjectTables;
import renvoro.sqlService.dbobject.DBObjectsRoot;
import renvoro.sqlService.dbobject.DBobjectMutableTreeTableNode;
import renvoro.sqlService.dbobject.PropertyDBObjectsTableModel;
import renvoro.sqlService.dbobject.PropertyExportedKeyTableModel;
import renvoro.sqlService.exception.DbConnectAlreadyException;
import renvoro.sqlService.exception.DbConnectIllgalStateException;
import renvoro.sqlService.history.HistryTableModel;
import renvoro.sqlService.history.Record;
import renvoro.sqlService.parse.SqlExecuteSentencies;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;

/**
 * One instance of each action and listener field below serves every session and SQL tab, so none
 * of them holds a panel reference; each one resolves its target through view at event time.
 */
public class MainController{

    /**
     * Shared store used to read and save window layout, to build history records and connect
     * dialogs, and closed when the window closes.
     */
    private final Config config;
    /**
     * A single history model for all sessions; each session's History tab shows it through its own
     * sorter that filters on the connect name.
     */
    private final HistryTableModel histryTableModel;
    private final MainView view;
    /**
     * One code-assist popup owned by the main window and reused by every SQL editor;
     * actionSelectCodeAssist is attached to it in the constructor.
     */
    private final CodeAssistView codeAssistView;

    /**
     * Opens a new connect dialog; the session tab appears only later, when the dialog reports an
     * opened connection.
     */
    private final ActionListener actionNewPanelSession = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                createConnectionJPanelSession();
            } catch (Exception e2) {
                ShowDialog.errorMessage(e2);
            }
        }};

    /**
     * Reconnects the current session by closing and then reopening its connection.
     */
    private final ActionListener actionReNewPanelSession = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // A DbConnectIllgalStateException from close is swallowed, so the open below still
                // runs when the connection was not open.
                view.getCurrentJPanelSession().getDataBaseConnection().close();
            } catch (DbConnectIllgalStateException e1) {
            }
            try {
                view.getCurrentJPanelSession().getDataBaseConnection().open();
            } catch (Exception e2) {
                ShowDialog.errorMessage(e2);
            }
        }};

    /**
     * Closes the session tab whose index tabbedPaneMousePointer reports, not necessarily the
     * selected one.
     */
    private final ActionListener actionClosePanelSession = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            int index = view.tabbedPaneMousePointer.getFocusedComponentIndex();
            // An index of -1 means no tab is under the pointer, so nothing is removed.
            if(index == -1) return;
            // Removing the panel changes its parent, which makes eventHierarchyParentChanged close
            // the session's connection.
            view.getJTabbedPaneSession().remove(index);
        }};

    /**
     * SQL実行のショートカットキーワークロジック
     */
    private final Action actionExecutionShortcut = new AbstractAction() {
        // Routes the keyboard shortcut through the execute toggle button so that its selected
        // state flips exactly as on a mouse click before actionExecution runs.
        @Override
        public void actionPerformed(ActionEvent e)
        {
            view.getCurrentJPanelSql().getJToggleButtonExecution().doClick();
        }
    };

    /**
     * SQL実行のワークロジック
     */
    private final Action actionExecution = new AbstractAction() {
        // Reads the toggle state after the click: selected starts execution, deselected cancels
        // the running task of the current SQL panel.
        @Override
        public void actionPerformed(ActionEvent e) {
            JPanelSql jPanelSql = view.getCurrentJPanelSql();
            if(jPanelSql.getJToggleButtonExecution().isSelected()) {
                exec(jPanelSql);
            }else {
                stop(jPanelSql);
            }
        }

        private void exec(JPanelSql jPanelSql)
        {
            //SQL文の取得
            String sql = jPanelSql.getRSyntaxTextAreaSql().getSelectedText();
            // getSelectedText returns null when nothing is selected, so the whole editor text is
            // run instead; a selection limits execution to that fragment.
            if(sql == null) sql = jPanelSql.getRSyntaxTextAreaSql().getText();
            //文分割とパラメータ分身の準備
            SqlAsyncExecute sqlAsyncExecute = new SqlAsyncExecute(sql, ((JPanelSql.SentenceSeparator)jPanelSql.getJComboBoxSentenceSeparator().getSelectedItem()).getRegVal());
            //select文複数起動禁止
            if(sqlAsyncExecute.isDuplxSelect()){
                // Several SELECT statements in one run are refused with a warning.
                ShowDialog.warningMessage("複数のSELECT文は実行出来ません","複数のSELECT文");
                // The click already selected the toggle, so it is reset here; otherwise the button
                // would show a run that never started.
                jPanelSql.getJToggleButtonExecution().setSelected(false);
                return;
            }
            //文の出力
            for(SqlExecuteSentencies.SqlExecuteSentence ses : sqlAsyncExecute.getSqlExecuteSentencies()){
                // Logs each command with each of its input parameter names at fine level; a
                // command with no parameters writes no log line.
                for(String s :ses.getSqlInputParameter().getInputItemNames()){
                    Renvoro.logger.fine(ses.getSqlCommand() + " " + s);
                }
            }

            //非同期実行を開始する
            try {
                // All listeners are added before executeAsync so none misses a result: the panel
                // itself, its table model and a history Record.
                sqlAsyncExecute.addSqlExcutedListener(jPanelSql);
                // The cast requires the table's current model to implement SqlExecutedListener;
                // the result grid is filled through it.
                sqlAsyncExecute.addSqlExcutedListener((SqlExecutedListener)jPanelSql.getJTable().getModel());
                // The Record captures the connect name, URL and user at start time and writes into
                // the shared history model.
                sqlAsyncExecute.addSqlExcutedListener(new Record(
                        config,
                        jPanelSql.getDataBaseConnection().getConnectName(),
                        jPanelSql.getDataBaseConnection().getUrl(),
                        jPanelSql.getDataBaseConnection().getUser(),
                        histryTableModel));
                // Statements run on this SQL panel's own connection, not on the session's
                // connection.
                sqlAsyncExecute.executeAsync(jPanelSql.getDataBaseConnection());
            } catch (Exception ex) {
                // Any failure while starting returns the toggle to its idle state before the error
                // dialog.
                jPanelSql.getJToggleButtonExecution().setSelected(false);
                ShowDialog.errorMessage(ex);
            }
        }

        private void stop(JPanelSql jPanelSql)
        {
            // Cancellation is delegated to the panel's task; the toggle is already deselected by
            // the click.
            jPanelSql.taskCancel();
        }

    };


    /**
     * DB接続ワークロジック
     */
    private final Action actionConnection = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Without a connection on the current SQL panel the toggle click does nothing.
            if(view.getCurrentJPanelSql().getDataBaseConnection() == null){
                return;
            }
            // The event source is the clicked toggle; its new state chooses open when selected and
            // close when not.
            JToggleButton tb = (JToggleButton)e.getSource();
            try {
                if(tb.isSelected()) {
                    try {
                        //TODO 非同期化しないと接続中にスクリーンが止まったように動かなくなる（実行には返事が無いとブロックされるので問題ないのだけど UIが応答が悪い感じがする）
                        //TODO 同一処理の多重実行を抑制しないとエラーになる（接続ボタンを連打すると多くの接続要求が出てしまう）
                        view.getCurrentJPanelSql().getDataBaseConnection().open();
                    } catch (DbConnectAlreadyException e1) {
                        // Opening an already open connection only prints a stack trace and leaves
                        // the toggle selected.
                        e1.printStackTrace();
                    }
                }else{
                    try {
                        view.getCurrentJPanelSql().getDataBaseConnection().close();
                    } catch (DbConnectIllgalStateException e1) {
                        // Closing a connection that is not open only prints a stack trace.
                        e1.printStackTrace();
                    }
                }
            } catch (SQLException ex) {
                ShowDialog.errorMessage(ex);
                // On a database error the toggle is reset so it again shows the disconnected
                // state.
                tb.setSelected(false);
            }
        }};


    /**
     * 続きからワークロジック
     */
    private final Action actionContinue = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Resumes the current SQL panel's task, for runs that pause partway through.
            view.getCurrentJPanelSql().taskWakuUp();
        }};

    /**
     * コミットワークロジック
     */
    private final Action actionCommit = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Commit is skipped when the current SQL panel has no connection; any failure is shown
            // in a dialog.
            if(view.getCurrentJPanelSql().getDataBaseConnection() == null){
                return;
            }
            try {
                view.getCurrentJPanelSql().getDataBaseConnection().commit();
                Renvoro.logger.info("commit");
            } catch (Exception ex) {
                ShowDialog.errorMessage(ex);
            }
        }};

    /**
     * ロールバックワークロジック
     */
    private final Action actionRollback = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Same guard and error handling as commit, applied to rollback.
            if(view.getCurrentJPanelSql().getDataBaseConnection() == null){
                return;
            }
            try {
                view.getCurrentJPanelSql().getDataBaseConnection().rollback();
                Renvoro.logger.info("rollback");
            } catch (Exception ex) {
                ShowDialog.errorMessage(ex);
            }
        }};

    private final Action actionExit = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Exit posts a WINDOW_CLOSING event instead of ending directly, so menu exit goes
            // through windowClosing exactly like the window's close button.
            WindowEvent closingEvent = new WindowEvent(view, WindowEvent.WINDOW_CLOSING);
            view.getToolkit().getSystemEventQueue().postEvent(closingEvent);

        }};



    private final WindowAdapter windowClosing = new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
            // Shutdown order matters: layout is collected from the live components and saved, then
            // config is closed, and only then are components removed.
            Renvoro.logger.info("application termination start:"+e);
            try {
                //画面設定を保存
                final MainView.ConfigViewMain row = config.getConfigWindow(MainView.ConfigViewMain.class);
                // collectViewMain reads the current window and panel geometry into the settings
                // row, so it must run before removeAll.
                view.collectViewMain(row);
                row.save();

                //ＤＢをクローズ
                config.close();

                //TODO すべてのイベントヘンドラを開放する（必要ないかもしれないけれどＧＣ的には）
                view.removeAll();

            } catch (SQLException ex) {
                // Only SQLException is caught; the end log line is still written after the error
                // dialog.
                ShowDialog.errorMessage(ex);
            }
            Renvoro.logger.info("application  termination end");
        }};
        /**
         * DB接続イベント
         *
         * セッションパネルの初期化
         */
        private class ChangeConnectionPanelSession implements DataBaseConnectionListener{

            /**
             * The panel created before the connect dialog opened; it receives the dialog's
             * connection on the first open event.
             */
            private final JPanelSession jPanelSession;

            ChangeConnectionPanelSession(final JPanelSession jPanelSession){
                this.jPanelSession = jPanelSession;
            }

            @Override
            public void dataBaseConnectionOpened(DataBaseConnection dbc) {
                Renvoro.logger.info(dbc + " " + dbc.getUrl());
                // A panel that already holds a connection treats the event as a reopen and
                // returns, so menus, listeners, tabs and the tree are not added a second time.
                if(jPanelSession.getDataBaseConnection() != null) {
                    Renvoro.logger.info("reopen");//TODO 何か必要かもしれないが
                    return;
                }

                // Stored before the deferred UI work so that runnable and any action that reads
                // the session's connection see it.
                jPanelSession.setDataBaseConnection(dbc);
                //ＤＢオブジェクトの展開準備
                SwingUtilities.invokeLater(new Runnable() {
                    // UI wiring is queued onto the Swing event thread, while the object tree below
                    // is loaded at once on the calling thread, so the tree root may be set before
                    // this tab exists.
                    @Override
                    public void run() {

                        //SQL関連イベントヘンドラの設定
                        jPanelSession.getJMenuTabbedSqlNew().addActionListener(actionNewPanelSql);
                        // These menu listeners are shared fields; each acts on the session that is
                        // current when the menu fires.
                        jPanelSession.getJMenuTabbedSqlClose().addActionListener(actionClosePanelSql);
                        jPanelSession.getJMenuTabbedSqlCloseOther().addActionListener(actionCloseOtherPanelSql);

                        //DBオブジェクトのイベントヘンドラの設定
                        JXTreeTable treeTable = jPanelSession.getJXTreetableDBObjects();
                        // Expansion loads children lazily, selection fills the property and
                        // exported-key tables, and double-click inserts object names into the SQL
                        // editor.
                        treeTable.addTreeWillExpandListener(eventObjectExpand);
                        treeTable.addTreeSelectionListener(eventObjectSelection);
                        treeTable.addMouseListener(eventObjectsPressed);
                        //DBオブジェクトのショートカットキーの設定
                        setShortCut(treeTable, KeyEvent.VK_F5, 0, "refresh", actionObjectRefresh);
                        // Bound through setShortCut, so F5 refreshes, Enter inserts the selected
                        // names and Space toggles expansion only while the tree table has focus.
                        setShortCut(treeTable, KeyEvent.VK_ENTER,0, "enter",actionObjectSelect);
                        setShortCut(treeTable, KeyEvent.VK_SPACE,0, "expand_collapse", actionObjectExpandOrCollapse);
                        //DBオブジェクトのメニューイベントヘンドラの設定
                        jPanelSession.getJMenuDBobjectsRefresh().addActionListener(actionObjectRefresh);

                        // 画面表示位置の反映
                        view.setViewMainPanelSesion(jPanelSession, getConfigViewMain());
                        // タブにセッション画面を追加
                        JTabbedPane jTabbedPane = view.getJTabbedPaneSession();
                        // add returns the panel itself, so the new session tab is added under the
                        // connect name and selected in one step.
                        jTabbedPane.setSelectedComponent(jTabbedPane.add(dbc.getConnectName(), jPanelSession));
                        // タブの名前とボタンのコンポーネントを追加
                        TabComponent tabComponent = new TabComponent(jTabbedPane);
                        // The close button runs actionClosePanelSession, which removes the tab
                        // index given by tabbedPaneMousePointer rather than reading this
                        // component's tab.
                        tabComponent.addButtunActionListener(actionClosePanelSession);
                        // The index is looked up after add because setTabComponentAt needs the
                        // panel's actual tab position.
                        jTabbedPane.setTabComponentAt(jTabbedPane.indexOfComponent(jPanelSession), tabComponent);

                        //タブの親変化イベント登録
                        jPanelSession.addHierarchyListener(eventHierarchyParentChanged);

                        //接続名で履歴を絞り込み、新しい順にソート
                        TableRowSorter<HistryTableModel> sorter = new TableRowSorter<HistryTableModel>(histryTableModel);
                        // The connect name is quoted and anchored at both ends, so only rows whose
                        // column 6 equals the name are shown, also for names holding regex
                        // characters such as "local (pg)".
                        sorter.setRowFilter(RowFilter.regexFilter("^" + java.util.regex.Pattern.quote(dbc.getConnectName()) + "$", 6));
                        // Column 0 descending puts the newest history rows first.
                        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
                        sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
                        JPanelHIstory jPanelHIstory = new JPanelHIstory();
                        JTable table = jPanelHIstory.getTable();
                        table.setModel(histryTableModel);
                        table.setRowSorter(sorter);
                        // Sort keys are set after setRowSorter so they go to the sorter the table
                        // now uses.
                        table.getRowSorter().setSortKeys(sortKeys);
                        new TableColumnFit(table).setEnableAutoFit(true);
                        // History is inserted at index 0, so it stays the first tab and SQL tabs
                        // follow it; the SQL close actions skip it because it is not a JPanelSql.
                        jPanelSession.getJTabbedPaneSql().add(jPanelHIstory, "History",0);


                        //DB接続状態を表示
                        jPanelSession.jLabelStatus.setText("NAME=" + dbc.getConnectName() + "   " + "URL=" + dbc.getUrl() + "   " + "USER=" + dbc.getUser());

                        //TODO 独自UIのDBオプションパネルの作成または影響があるオプションの警告
                        try {
                            // The first SQL tab is opened on a copy of this connection; a failure
                            // shows an error and leaves the session with only its History tab.
                            createConnectionJpanelSql(dbc);
                        } catch (Exception e) {
                            ShowDialog.errorMessage(e);
                        }
                    }
                });

                //DBオブジェクトの展開
                try {
                    // The tree root is the first object the metadata root returns; its children
                    // are loaded at once through addChildren.
                    DBObjectsRoot o = new DBObjectsRoot(dbc.getMetaData());
                    DBobjectMutableTreeTableNode root = new DBobjectMutableTreeTableNode(o.getDBObjects().get(0), true);
                    DefaultTreeTableModel model = (DefaultTreeTableModel)jPanelSession.getJXTreetableDBObjects().getTreeTableModel();
                    model.setRoot(root);
                    jPanelSession.addChildren(root);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Column widths are applied in a later event-thread task, after the UI
                            // task queued above.
                            view.setTreeTableColumnWidth(jPanelSession, getConfigViewMain());
                        }
                    });
                } catch (Exception e) {
                    ShowDialog.errorMessage( e );
                }
            }

            @Override
            public void dataBaseConnectionClosing(DataBaseConnection dbc) {

            }

            @Override
            public void dataBaseConnectionClosed(DataBaseConnection dbc) {
                // Only logs; the panel's connection is non-null here because it was stored on
                // open.
                Renvoro.logger.info(jPanelSession.getDataBaseConnection() + " " + jPanelSession.getDataBaseConnection().getUrl());
            }
        }
        /**
         * DB接続イベント
         *
         * SQL実行イベントの接続
         */
        private class ChangeConnectionPanelSql implements DataBaseConnectionListener{

            /**
             * The SQL tab this listener adds on open; it becomes the tab of the panel's copied
             * connection.
             */
            JPanelSql jPanelSql;

            ChangeConnectionPanelSql(final JPanelSql jPanelSql){
                this.jPanelSql = jPanelSql;
            }

            @Override
            public void dataBaseConnectionOpened(DataBaseConnection dbc) {
                Renvoro.logger.info(dbc + " " + dbc.getUrl());

                // The tab is added only when the panel is not yet in the current session's SQL
                // tabs, so reconnecting with the connection toggle does not re-add listeners or
                // the tab.
                if(view.getCurrentJPanelSession().getJTabbedPaneSql().indexOfComponent(jPanelSql) == -1){
                    SwingUtilities.invokeLater(openedWorker);
                }
                // The information dialog appears on every open, including reconnects through the
                // toggle.
                ShowDialog.infomationMessage(view, "新しいセッションが開始されました", dbc.getConnectName());
            }

            @Override
            public void dataBaseConnectionClosing(DataBaseConnection dbc) {
            }

            @Override
            public void dataBaseConnectionClosed(DataBaseConnection dbc) {
                Renvoro.logger.info(dbc + " " + dbc.getUrl());
                ShowDialog.infomationMessage(view, "セッションを終了しました", dbc.getConnectName());
            }

            /**
             * Runs once per SQL panel because of the guard above; every button gets one listener
             * from the shared actions.
             */
            private final Runnable openedWorker = new Runnable() {
                @Override
                public void run() {
                    //TODO もし接続を再接続する場合はその必要があるか。
                    //DB接続ボタンのワークロジック登録
                    jPanelSql.getJToggleButtonExecution().addActionListener(actionExecution);
                    jPanelSql.getJToggleButtonConnection().addActionListener(actionConnection);
                    jPanelSql.getJButtonContinue().addActionListener(actionContinue);
                    jPanelSql.getJButtonCommit().addActionListener(actionCommit);
                    jPanelSql.getJButtonRollback().addActionListener(actionRollback);

                    Keymap keymap = jPanelSql.getRSyntaxTextAreaSql().getKeymap();
                    // Ctrl+Enter runs SQL through actionExecutionShortcut and Ctrl+Space opens
                    // code assist, both bound in the editor's keymap.
                    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,java.awt.event.InputEvent.CTRL_DOWN_MASK),actionExecutionShortcut);
                    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,java.awt.event.InputEvent.CTRL_DOWN_MASK),actionCodeAssistDisplay);

                    // Adds the result grid's own keyboard shortcuts.
                    JTableShortcut.setJTableShortcut(jPanelSql.getJTable());

                    // 画面表示位置の反映
                    view.setViewMainPanelSql(jPanelSql, getConfigViewMain());
                    // タブにSQL画面を追加
                    JTabbedPane jTabbedPane = view.getCurrentJPanelSession().getJTabbedPaneSql();
                    // The session's counter is increased for each new tab, so titles keep rising,
                    // as SQL-1 then SQL-2, even after tabs are closed.
                    String title = "SQL-" + Integer.toString(view.getCurrentJPanelSession().increaseJTabbedPanelSqlCount());
                    jTabbedPane.setSelectedComponent(jTabbedPane.add(title, jPanelSql));
                    // タブの名前とボタンのコンポーネントとを追加
                    TabComponent tabComponent = new TabComponent(jTabbedPane);
                    tabComponent.addButtunActionListener(actionClosePanelSql);
                    // The tab component is set by the panel's actual index after add; as with the
                    // session tab, the hierarchy listener is attached after the add, so the add
                    // itself closes nothing.
                    jTabbedPane.setTabComponentAt(jTabbedPane.indexOfComponent(jPanelSql), tabComponent);

                    //タブの親変化イベント登録
                    jPanelSql.addHierarchyListener(eventHierarchyParentChanged);
                }
            };


        }

        //TODO 内容の充実が必要
        private static class ChangeTransactionPanelSql implements DataBaseTransactionListener{

            /**
             * Transaction events are only logged; the SQL panel registers as a second transaction
             * listener for its own reaction.
             */
            @Override
            public void autoCommitChange(DataBaseConnection dbc, boolean autoCommit) {
                Renvoro.logger.info(dbc + " " + "autocommit is " + autoCommit);
            }

            @Override
            public void commitEnd(DataBaseConnection dbc) {
                Renvoro.logger.info(dbc + " " + "commit end ");
            }

            @Override
            public void rollbackEnd(DataBaseConnection dbc) {
                Renvoro.logger.info(dbc + " " + "rollback end ");
            }

        }

        //SQLTabイベント
        private final Action actionNewPanelSql = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The new tab uses the current session's connection only as a template;
                // createConnectionJpanelSql builds and opens a separate connection from it.
                final DataBaseConnection dbc = view.getCurrentJPanelSession().getDataBaseConnection();
                try {
                    createConnectionJpanelSql(dbc);
                } catch (Exception e1) {
                    ShowDialog.errorMessage( e1);
                }
            }};

            private final Action actionClosePanelSql = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Uses the tab index reported by the session's tabbedPaneMousePointer; -1
                    // means no tab under the pointer.
                    int index =view.getCurrentJPanelSession().tabbedPaneMousePointer.getFocusedComponentIndex();
                    if(index == -1) return;
                    final JTabbedPane jTabbedPane =view.getCurrentJPanelSession().getJTabbedPaneSql();
                    // Only SQL tabs can be closed this way, so the History tab at index 0 stays;
                    // removal closes the tab's connection through the hierarchy listener.
                    if(jTabbedPane.getComponentAt(index) instanceof JPanelSql){
                        jTabbedPane.remove(index);
                    }
                }
            };

            private final Action actionCloseOtherPanelSql = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Keeps the SQL tab under the pointer and every non-SQL tab; for tabs History,
                    // SQL-1, SQL-2, SQL-3 with the pointer on SQL-2, only SQL-1 and SQL-3 are
                    // removed.
                    final JTabbedPane tab =view.getCurrentJPanelSession().getJTabbedPaneSql();
                    int index =view.getCurrentJPanelSession().tabbedPaneMousePointer.getFocusedComponentIndex();
                    if(index == -1) return;
                    Component c = tab.getComponentAt(index);
                    // Iterates over a separate list of the components, so removing tabs does not
                    // shift the sequence being walked.
                    for(Component component : new CopyOnWriteArrayList<Component>(tab.getComponents())){
                        if(component instanceof JPanelSql){
                            if(component == c) continue;
                            tab.remove(component);
                        }
                    }
                }
            };


            /**
             * Reloads each selected tree node: it drops the children, clears that object's cache
             * and reads the children again. A null path array means nothing is selected.
             */
            private final Action actionObjectRefresh = new AbstractAction(){
                @Override
                public void actionPerformed(ActionEvent e) {

                    JXTreeTable treeTable =view.getCurrentJPanelSession().getJXTreetableDBObjects();
                    DefaultTreeTableModel treeTableModel = (DefaultTreeTableModel)treeTable.getTreeTableModel();
                    TreePath[] tps = treeTable.getTreeSelectionModel().getSelectionPaths();
                    if(tps == null) return;
                    for(int i=0; i < tps.length; i++){
                        DBobjectMutableTreeTableNode node = (DBobjectMutableTreeTableNode)tps[i].getLastPathComponent();
                        Renvoro.logger.fine("refresh:" + node.getDBObject().getSummary());
                        for(MutableTreeTableNode mttn: Collections.list(node.children())){
                            // Children are removed through the model so the tree table is
                            // notified, and Collections.list snapshots them first so removal does
                            // not disturb the enumeration.
                            treeTableModel.removeNodeFromParent(mttn);
                        }
                        node.getDBObject().clearCache();
                        view.getCurrentJPanelSession().addChildren(node);
                    }
                }};

                // DBオブジェクトのトグルイベント
                private final Action actionObjectExpandOrCollapse = new AbstractAction(){
                    // Each selected path flips on its own, so a mixed selection has its expanded
                    // nodes collapsed and its collapsed nodes expanded.
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        JXTreeTable treeTable = view.getCurrentJPanelSession().getJXTreetableDBObjects();
                        TreePath[] tps = treeTable.getTreeSelectionModel().getSelectionPaths();
                        if(tps == null) return;
                        for(int i=0; i < tps.length; i++){
                            if(treeTable.isExpanded(tps[i])){
                                treeTable.collapsePath(tps[i]);
                            }else{
                                treeTable.expandPath(tps[i]);
                            }
                        }
                    }};

                    private final TreeWillExpandListener eventObjectExpand = new TreeWillExpandListener(){
                        @Override
                        public void treeWillCollapse(TreeExpansionEvent event)
                                throws ExpandVetoException {

                        }
                        @Override
                        public void treeWillExpand(TreeExpansionEvent event)
                                throws ExpandVetoException {
                            // Children are loaded just before the node opens; addChildren is
                            // called on every expansion of the node.
                            DBobjectMutableTreeTableNode n = (DBobjectMutableTreeTableNode)event.getPath().getLastPathComponent();
                            view.getCurrentJPanelSession().addChildren(n);
                        }};

                        private final TreeSelectionListener eventObjectSelection = new TreeSelectionListener(){
                            @Override
                            public void valueChanged(TreeSelectionEvent e) {

                                //プロパティー表示
                                DBobjectMutableTreeTableNode node = (DBobjectMutableTreeTableNode)e.getPath().getLastPathComponent();
                                DBObject dbObject = node.getDBObject();

                                //TODO なるべくキャッシュを活用して処理速度を向上させる戦略で行こう
                                if (dbObject.isPropertyEnable()){
                                    JmyTable jTableProperty = view.getCurrentJPanelSession().getJTableProperty();
                                    jTableProperty.setModel(new PropertyDBObjectsTableModel(dbObject.getProperties()));
                                }

                                //外部キー表示
                                //先祖がカラムオブジェクトの場合にテーブルまで上がる
                                if(dbObject instanceof DBObjectTableColumns.DBObjectTableColumn){
                                    // A column node is swapped for its parent, so selecting a
                                    // column shows the exported keys of its table.
                                    DBobjectMutableTreeTableNode parent = (DBobjectMutableTreeTableNode)node.getParent();
                                    dbObject = parent.getDBObject();
                                }
                                JmyTable jTable =view.getCurrentJPanelSession().getJTableExportedKey();
                                //先祖がテーブルオブジェクトの場合に外部キー一覧を作って表示
                                if(dbObject instanceof DBObjectTables.DBObjectTable){
                                    jTable.setModel (new PropertyExportedKeyTableModel(((DBObjectTables.DBObjectTable)dbObject ).getExportedKey()));
                                }
                            }

                        };

                        /**
                         * ダブルクリックで文字列をSQLパネルに出力
                         */
                        private final MouseListener eventObjectsPressed = new MouseAdapter(){

                            @Override
                            public void mouseClicked(MouseEvent e) {
                                // Only double clicks count; the path is taken from the click
                                // location, so a click on empty space does nothing.
                                if(e.getClickCount() != 2) return;
                                TreePath tp = view.getCurrentJPanelSession().getJXTreetableDBObjects().getPathForLocation(e.getX(),e.getY());
                                if(tp == null) return;
                                DBObject o = ((DBobjectMutableTreeTableNode)tp.getLastPathComponent()).getDBObject();
                                //TODO 原因を探求してＮＵＬＬチェックを無くす（対策してあるはずだが）
                                if(o.getName() == null) return;
                                JPanelSql jPanelSql = view.getCurrentJPanelSql();
                                // Names go to the current SQL panel; with no SQL panel, or an
                                // object without a name, nothing is inserted.
                                if(jPanelSql == null) return;
                                jPanelSql.insertStringPreviousCaret(o.getName());
                            }
                        };


                        //DB名の複数追加機能
                        private final Action actionObjectSelect = new AbstractAction(){
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // The source is the tree table, since this action is bound in its
                                // action map by setShortCut.
                                TreePath[] tps = ((JXTreeTable)e.getSource()).getTreeSelectionModel().getSelectionPaths();
                                if(tps == null) return;
                                StringConncat s = new StringConncat(", ");//TODO 改行付の文字列に変更する
                                for(int i=0; i < tps.length; i++){
                                    DBObject o = ((DBobjectMutableTreeTableNode)tps[i].getLastPathComponent()).getDBObject();
                                    //TODO 原因を探求してＮＵＬＬチェックを無くす（対策してあるはずだが）
                                    if(o.getName() == null) continue;
                                    // Names join with ", ", so selecting tables A and B inserts
                                    // "A, B"; objects without a name are skipped.
                                    s.append(o.getName());
                                }
                                view.getCurrentJPanelSql().insertStringPreviousCaret(s.toString());                }};


                                /**
                                 * コードアシスト機能
                                 *
                                 * TODO アシストコード新規登録とそのUI
                                 * TODO アシストコード最適化処理（直近使用回数によるソート）
                                 */
                                private final Action actionCodeAssistDisplay = new AbstractAction(){
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        // The source is the SQL editor because the action is bound
                                        // in its keymap; the popup is placed relative to it.
                                        JTextComponent  jTextComponent = (JTextComponent)e.getSource();

                                        try {
                                            codeAssistView.setLocation(jTextComponent);
                                            // A new CodeAssistModel is built on each opening.
                                            codeAssistView.setModel(new CodeAssistModel());
                                            codeAssistView.setVisible(true);
                                        } catch (BadLocationException e1) {
                                            e1.printStackTrace();
                                        }
                                    }};

                                    private final Action actionSelectCodeAssist = new AbstractAction(){
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            // The chosen entry's editor value is inserted at the
                                            // current SQL panel's caret unless it is empty; the
                                            // popup hides in both cases.
                                            String value = codeAssistView.getJList().getSelectedValue().getEditorValue();
                                            if(!value.equals("")) view.getCurrentJPanelSql().insertStringPreviousCaret(value);
                                            codeAssistView.setVisible(false);
                                        }};



                                        /**
                                         * The view is created before the code-assist popup, which
                                         * needs it as owner. Layout is applied before showing the
                                         * window, and a connect dialog opens at once.
                                         */
                                        public MainController(Config config) {
                                            this.config = config;
                                            view = new MainView();
                                            histryTableModel = new HistryTableModel(config);
                                            codeAssistView = new CodeAssistView(view);
                                            codeAssistView.setActionSelected(actionSelectCodeAssist);

                                            //アプリケーション終了時のクローズ処理登録
                                            view.addWindowListener(windowClosing);

                                            //MainViewのEXITメニューの登録
                                            view.getExitMenuItem().addActionListener(actionExit);

                                            //TODO JPanelSQL設定パネルの作成

                                            //Sessionタブのイベンド登録
                                            view.getJMenuTabbedSessionNew().addActionListener(actionNewPanelSession);
                                            view.getJMenuTabbedSessionReNew().addActionListener(actionReNewPanelSession);
                                            view.getJMenuTabbedSessionClose().addActionListener(actionClosePanelSession);
                                            // getConfigViewMain yields null when no layout is
                                            // stored, so setViewMain receives null on a first run.
                                            view.setViewMain(getConfigViewMain());
                                            view.setVisible(true);

                                            try {
                                                createConnectionJPanelSession();
                                            } catch (Exception e2) {
                                                ShowDialog.errorMessage(e2);
                                            }
                                        }

                                        private MainView.ConfigViewMain getConfigViewMain(){
                                            try {
                                                // Returns the first stored layout row, or null when
                                                // none exists or the query fails after an error
                                                // dialog.
                                                MainView.ConfigViewMain[] c = config.getEntityManager().find(MainView.ConfigViewMain.class);
                                                if(c.length == 0) return null;
                                                return c[0];
                                            } catch (SQLException e1) {
                                                ShowDialog.errorMessage(e1);
                                                return null;
                                            }

                                        }

                                        private void createConnectionJPanelSession() throws Exception{
                                            // The session panel is made before the dialog but
                                            // stays hidden until the listener receives an opened
                                            // connection.
                                            final JPanelSession jPanelSession = new JPanelSession();
                                            final ChangeConnectionPanelSession changeConnectionPanelSession = new ChangeConnectionPanelSession(jPanelSession);
                                            ConnectController dialog = new ConnectController(config,view);
                                            //必要なイベントを登録
                                            dialog.addReauestDataBaseListener(changeConnectionPanelSession );
                                            dialog.setVisible(true);

                                        }
                                        private void createConnectionJpanelSql(final DataBaseConnection dbc) throws Exception {
                                            // Each SQL tab gets its own DataBaseConnection built
                                            // from dbc, so its transactions stay apart from the
                                            // session's and from other tabs'.
                                            JPanelSql jpanelSql = new JPanelSql();
                                            DataBaseConnection newdbc = new DataBaseConnection(dbc);
                                            // Listeners are added before open so the opened event
                                            // reaches ChangeConnectionPanelSql, which adds the
                                            // tab; if open throws, the panel is never shown.
                                            newdbc.addConnectionListener(new ChangeConnectionPanelSql(jpanelSql));
                                            newdbc.addConnectionListener(jpanelSql);
                                            newdbc.addTransactionListener(new ChangeTransactionPanelSql());
                                            newdbc.addTransactionListener(jpanelSql);
                                            newdbc.open();

                                        }
                                        /**
                                         * 親タブのクローズイベント
                                         *
                                         * 親の接続をクローズする
                                         */
                                        HierarchyListener	eventHierarchyParentChanged = new HierarchyListener(){
                                            @Override
                                            public void hierarchyChanged(HierarchyEvent e) {

                                                // Any parent change, including removal from a tab
                                                // pane, closes the panel's connection; the session
                                                // and SQL tab setup attach this listener after the
                                                // add, so it never closes a connection on that first
                                                // add.
                                                if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {

                                                    Component c = e.getComponent();
                                                    Renvoro.logger.info("PARENT_CHANGED:" + e);
                                                    if(c instanceof JPanelSql){
                                                        JPanelSql jPanelSql = (JPanelSql)c;
                                                        if(jPanelSql.getDataBaseConnection() != null) {
                                                            try {
                                                                // A closed or already discarded connection throws
                                                                // DbConnectIllgalStateException, which is only
                                                                // printed.
                                                                jPanelSql.getDataBaseConnection().close();
                                                            } catch (DbConnectIllgalStateException e1) {
                                                                //多段接続の可能性はあるので（破棄済の可能性があるので）無視する 何もする必要はない。
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    }else if(c instanceof JPanelSession){
                                                        JPanelSession jPanelSession = (JPanelSession)c;
                                                        // Same close rule for a session panel; its SQL tabs
                                                        // have their own copies and are not closed by this
                                                        // branch.
                                                        if(jPanelSession.getDataBaseConnection() != null) {
                                                            try {
                                                                jPanelSession.getDataBaseConnection().close();
                                                            } catch (DbConnectIllgalStateException e1) {
                                                                //多段接続の可能性はあるので（破棄済の可能性があるので）無視する 何もする必要はない。
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        };

                                        /**
                                         * <p>
                                         * コンポーネント上での動作を ActionMap / InputMap に登録する為のユーティリティメソッド
                                         * </p>
                                         *
                                         * @param jComponent 対象となるコンポーネント
                                         * @param keyCode キーボードキーコード
                                         * @param modifiers 修飾子
                                         * @param key 登録するキー
                                         * @param action 登録する動作
                                         */
                                        private void setShortCut(JComponent jComponent, int keyCode, int modifiers, String key, Action action) {
                                            // getInputMap() returns the WHEN_FOCUSED map, so the
                                            // key works only while the component has focus; the
                                            // key string links the stroke to the action.
                                            InputMap inputMap = jComponent.getInputMap();
                                            ActionMap actionMap = jComponent.getActionMap();
                                            KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);
                                            inputMap.put(keyStroke, key);
                                            actionMap.put(key, action);
                                        }

}
