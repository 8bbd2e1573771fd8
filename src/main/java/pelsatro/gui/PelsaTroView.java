/*
 * Main Swing window of a file-sharing client. It builds the form, then installs its own table and
 * combo models and hands one shared item cache to each communication module. Logging in validates
 * the path, folder and port fields, starts the chosen module on its own thread and registers an
 * IRC-based exchanger with the controller. It then loads existing downloads and fills the share
 * cache. Button and popup handlers ask the controller for fresh vectors and push them into the
 * table models. Closing the window stops downloads and saves the cache, so the controller and
 * cache must exist before the frame can be closed.
 */
package pelsatro.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import pelsatro.DownloadStatus;
import pelsatro.ShareItemCash.I_ShareItemCash;
import pelsatro.ShareItemCash.memoryfileystem.ShareItemCash_MemoryFileSystem;
import pelsatro.PelsaTroControler;
import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ComModul;
import pelsatro.com.client.I_ShareItem;
import pelsatro.com.client.classic.ComModul_SSHSocket;
import pelsatro.com.client.irc.ComModul_IRC;
import pelsatro.com.server.irc.IRCPelsaTroFactory;

/**
 * The application's main frame.
 */
public class PelsaTroView extends FrameView implements WindowListener{

    /**
     * Controller to which every button and popup handler delegates. It is created first in the
     * constructor, so it exists before any widget can fire an event.
     */
    private PelsaTroControler pelsaTroC;
    /**
     * Model behind grid_Users, refilled with the controller's share nodes after login and whenever
     * the check-nodes button is clicked.
     */
    private PelsaTroTableModel users;
    /**
     * Holds the communication modules offered in cbx_ComModul; ladeComModule fills it before it is
     * installed as the combo's model.
     */
    private ComModulListModel module;
    /**
     * Single cache instance given to both modules in ladeComModule. LogonToIRC loads folders into
     * it, and windowClosing saves it.
     */
    private I_ShareItemCash itemCash;
    /**
     * Model behind grid_found. Search replaces its items, and the download popup reads the
     * selected row back out of it.
     */
    private FoundShareItemTableModel foundItemsModel;
    /**
     * Model behind grid_Downloads; it is also a Runnable that the constructor starts on its own
     * thread.
     */
    private DownloadTableModel downModel;

    /**
     * Order matters here: initComponents must run first, because every widget field is null until
     * then and it installs placeholder models that the lines below replace. itemCash must exist
     * before ladeComModule hands it to the modules.
     */
    public PelsaTroView(SingleFrameApplication app) {
        super(app);
        this.pelsaTroC = new PelsaTroControler();

        initComponents();
        // Registering this view as a listener lets windowClosing stop downloads and save the cache
        // when the user closes the frame.
        getFrame().addWindowListener(this);
        getFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        users = new PelsaTroTableModel();
        grid_Users.setModel(users);
        module = new ComModulListModel();
        // Created before ladeComModule so that both modules receive this same non-null cache.
        itemCash = new ShareItemCash_MemoryFileSystem();
        // The combo model is filled here and only afterwards installed, so the combo shows both
        // modules as soon as it gets the model.
        ladeComModule();
        cbx_ComModul.setModel(module);
        foundItemsModel = new FoundShareItemTableModel();
        grid_found.setModel(foundItemsModel);
        downModel = new DownloadTableModel();
        grid_Downloads.setModel(downModel);

        // A second thread runs the download model for the whole life of the view; it is started
        // exactly once, here.
        new Thread(downModel).start();
    }

    /**
     * Creates the SSH socket module and then the IRC module, giving each the shared cache, and
     * adds them to the combo model in that order. Both modules end up reading from and filling the
     * same cache.
     */
    public void ladeComModule(){
        ComModul_SSHSocket ssh = new ComModul_SSHSocket(true);
        ssh.setShareItemCash(itemCash);
        module.addComModul(ssh);
        ComModul_IRC irc = new ComModul_IRC();
        irc.setShareItemCash(itemCash);
        module.addComModul(irc);
    }

    /**
     * Builds the widget tree. mainPanel holds pan_Conn at the top, with pan_path stacked above
     * pan_connect. Below it, pan_Grids holds three equal columns: nodes, search results and
     * downloads. Each widget is named, and its text is fetched from the resource map under that
     * name. Right-click popups are attached to the result and download tables.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        pan_Conn = new JPanel();
        pan_connect = new JPanel();
        txt_server = new JTextField();
        txt_channel = new JTextField();
        txt_nickname = new JTextField();
        btn_IRCLogin = new JButton();
        lbl_IRCServer = new JLabel();
        lbl_Channel = new JLabel();
        lbl_NickName = new JLabel();
        pan_path = new JPanel();
        cbx_ComModul = new JComboBox<I_ComModul>();
        txt_SharedFolder = new JTextField();
        txt_Port = new JTextField();
        lbl_SharedFolder = new JLabel();
        lbl_IncomingFolder = new JLabel();
        lbl_ComModul = new JLabel();
        txt_IncomingFolder = new JTextField();
        lbl_SNPfad = new JLabel();
        txt_SNPfad = new JTextField();
        lbl_Key = new JLabel();
        txt_Key = new JTextField();
        pan_Grids = new JPanel();
        pan_Nodes = new JPanel();
        pan_NodeControlRow = new JPanel();
        btn_CheckNodes = new JButton();
        jScrollPane1 = new JScrollPane();
        grid_Users = new JTable();
        pan_Search = new JPanel();
        pan_SearchRow = new JPanel();
        btn_Searfh = new JButton();
        txt_Searchtext = new JTextField();
        scr_found = new JScrollPane();
        grid_found = new JTable();
        pan_Downloads = new JPanel();
        pan_DownloadControl = new JPanel();
        btn_AktualisiereDownloadGrid = new JButton();
        pan_DownloadGrid = new JPanel();
        scr_Downloads = new JScrollPane();
        grid_Downloads = new JTable();
        foundItemsPopup = new JPopupMenu();
        download = new JMenuItem();
        downloadPopup = new JPopupMenu();
        removeDownload = new JMenuItem();

        // Minimum size of 900 by 500 for the whole content panel.
        mainPanel.setMinimumSize(new Dimension(900, 500));
        mainPanel.setName("mainPanel");
        mainPanel.setLayout(new BorderLayout());

        pan_Conn.setName("pan_Conn");
        pan_Conn.setLayout(new BorderLayout());

        // Min and max are both 450 by 100, which fixes the connect panel's bounds; BorderLayout in
        // pan_Conn may still stretch it.
        pan_connect.setMaximumSize(new Dimension(450, 100));
        pan_connect.setMinimumSize(new Dimension(450, 100));
        pan_connect.setName("pan_connect");

        // Texts are looked up under the component name plus ".text" in the resources for
        // PelsaTroView. Renaming a component without renaming its key changes what is looked up.
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(pelsatro.gui.PelsaTroApp.class).getContext().getResourceMap(PelsaTroView.class);
        txt_server.setText(resourceMap.getString("txt_server.text")); // NOI18N
        txt_server.setName("txt_server"); // NOI18N

        txt_channel.setText(resourceMap.getString("txt_channel.text")); // NOI18N
        txt_channel.setName("txt_channel"); // NOI18N

        txt_nickname.setText(resourceMap.getString("txt_nickname.text")); // NOI18N
        txt_nickname.setName("txt_nickname"); // NOI18N

        btn_IRCLogin.setText(resourceMap.getString("btn_IRCLogin.text")); // NOI18N
        btn_IRCLogin.setName("btn_IRCLogin"); // NOI18N
        // Login is bound to mouseClicked only. Activating the button from the keyboard fires no
        // mouse event and reaches only the empty key-release handler, so it does not log in.
        btn_IRCLogin.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                LogonToIRC(evt);
            }
        });
        btn_IRCLogin.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                btn_IRCLoginKeyReleased(evt);
            }
        });

        lbl_IRCServer.setText(resourceMap.getString("lbl_IRCServer.text")); // NOI18N
        lbl_IRCServer.setName("lbl_IRCServer"); // NOI18N

        lbl_Channel.setText(resourceMap.getString("lbl_Channel.text")); // NOI18N
        lbl_Channel.setName("lbl_Channel"); // NOI18N

        lbl_NickName.setText(resourceMap.getString("lbl_NickName.text")); // NOI18N
        lbl_NickName.setName("lbl_NickName"); // NOI18N

        // Horizontal layout: a label column, a 43-pixel gap, a field column 156 wide, a 335-pixel
        // gap, the 187-wide login button and a 581-pixel trailing gap.
        GroupLayout pan_connectLayout = new GroupLayout(pan_connect);
        pan_connect.setLayout(pan_connectLayout);
        pan_connectLayout.setHorizontalGroup(
            pan_connectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pan_connectLayout.createSequentialGroup()
                .addGroup(pan_connectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lbl_IRCServer)
                    .addComponent(lbl_Channel)
                    .addComponent(lbl_NickName))
                .addGap(43, 43, 43)
                .addGroup(pan_connectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(txt_nickname, GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE)
                    .addComponent(txt_channel, GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE)
                    .addComponent(txt_server, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
                .addGap(335, 335, 335)
                .addComponent(btn_IRCLogin, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE)
                .addGap(581, 581, 581))
        );
        // Vertically, the three label and field pairs are baseline-aligned rows. The 78-pixel-high
        // login button sits beside them in a parallel group.
        pan_connectLayout.setVerticalGroup(
            pan_connectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pan_connectLayout.createSequentialGroup()
                .addGroup(pan_connectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pan_connectLayout.createSequentialGroup()
                    .addGroup(pan_connectLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txt_server, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lbl_IRCServer))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(pan_connectLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Channel)
                        .addComponent(txt_channel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(pan_connectLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_NickName)
                        .addComponent(txt_nickname, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(pan_connectLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(btn_IRCLogin, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pan_Conn.add(pan_connect, BorderLayout.CENTER);

        pan_path.setMaximumSize(new Dimension(450, 100));
        pan_path.setMinimumSize(new Dimension(450, 100));
        pan_path.setName("pan_path");

        // Placeholder strings only; the constructor replaces this model with the
        // ComModulListModel, which holds I_ComModul objects.
        cbx_ComModul.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbx_ComModul.setName("cbx_ComModul"); // NOI18N

        txt_SharedFolder.setText(resourceMap.getString("txt_SharedFolder.text")); // NOI18N
        txt_SharedFolder.setName("txt_SharedFolder"); // NOI18N

        // This text is parsed with Integer.parseInt in LogonToIRC and again in initModul, so it
        // must hold a plain decimal number.
        txt_Port.setText(resourceMap.getString("txt_Port.text")); // NOI18N
        txt_Port.setName("txt_Port"); // NOI18N

        lbl_SharedFolder.setText(resourceMap.getString("lbl_SharedFolder.text")); // NOI18N
        lbl_SharedFolder.setName("lbl_SharedFolder"); // NOI18N

        lbl_IncomingFolder.setText(resourceMap.getString("lbl_IncomingFolder.text")); // NOI18N
        lbl_IncomingFolder.setName("lbl_IncomingFolder"); // NOI18N

        lbl_ComModul.setText(resourceMap.getString("lbl_ComModul.text")); // NOI18N
        lbl_ComModul.setName("lbl_ComModul"); // NOI18N

        txt_IncomingFolder.setText(resourceMap.getString("txt_IncomingFolder.text")); // NOI18N
        txt_IncomingFolder.setName("txt_IncomingFolder"); // NOI18N

        lbl_SNPfad.setText(resourceMap.getString("lbl_SNPfad.text")); // NOI18N
        lbl_SNPfad.setName("lbl_SNPfad"); // NOI18N

        // The SN path is checked for existence at login. It is also passed to the download manager
        // and the cache, and used to load existing downloads.
        txt_SNPfad.setText(resourceMap.getString("txt_SNPfad.text")); // NOI18N
        txt_SNPfad.setName("txt_SNPfad"); // NOI18N

        lbl_Key.setText(resourceMap.getString("lbl_Key.text")); // NOI18N
        lbl_Key.setName("lbl_Key"); // NOI18N

        txt_Key.setText(resourceMap.getString("txt_Key.text")); // NOI18N
        txt_Key.setName("txt_Key"); // NOI18N

        GroupLayout pan_pathLayout = new GroupLayout(pan_path);
        pan_path.setLayout(pan_pathLayout);
        // The combo (144 wide) and the port field (33 wide) share the first field row, split by a
        // stretchable gap. The key label and its 270-wide field sit to the right after a 49-pixel
        // gap.
        pan_pathLayout.setHorizontalGroup(
            pan_pathLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pan_pathLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pan_pathLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lbl_SharedFolder)
                    .addComponent(lbl_IncomingFolder)
                    .addComponent(lbl_ComModul)
                    .addComponent(lbl_SNPfad))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pan_pathLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(txt_SNPfad)
                    .addGroup(pan_pathLayout.createSequentialGroup()
                    .addComponent(cbx_ComModul, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(txt_Port, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE))
                    .addComponent(txt_IncomingFolder, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                    .addComponent(txt_SharedFolder))
                .addGap(49, 49, 49)
                .addComponent(lbl_Key)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txt_Key, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(233, Short.MAX_VALUE))
        );
        // The first row aligns the combo, port, key label and key field on one baseline. The
        // shared, incoming and SN path rows follow beneath it.
        pan_pathLayout.setVerticalGroup(
            pan_pathLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pan_pathLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pan_pathLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lbl_ComModul)
                    .addComponent(cbx_ComModul, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txt_Port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lbl_Key)
                    .addComponent(txt_Key, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pan_pathLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lbl_SharedFolder)
                    .addComponent(txt_SharedFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pan_pathLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lbl_IncomingFolder)
                    .addComponent(txt_IncomingFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pan_pathLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lbl_SNPfad)
                    .addComponent(txt_SNPfad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(21, Short.MAX_VALUE))
        );

        // pan_path goes at PAGE_START of pan_Conn, so the path and module fields sit above the IRC
        // connect fields.
        pan_Conn.add(pan_path, BorderLayout.PAGE_START);

        mainPanel.add(pan_Conn, BorderLayout.PAGE_START);

        pan_Grids.setName("pan_Grids");
        // GridLayout with one row and zero columns places every added panel side by side at equal
        // width; three are added below.
        pan_Grids.setLayout(new GridLayout(1, 0));

        pan_Nodes.setName("pan_Nodes");
        // PAGE_AXIS stacks the control row above the table's scroll pane.
        pan_Nodes.setLayout(new BoxLayout(pan_Nodes, BoxLayout.PAGE_AXIS));

        pan_NodeControlRow.setName("pan_NodeControlRow");

        btn_CheckNodes.setText(resourceMap.getString("btn_CheckNodes.text")); // NOI18N
        btn_CheckNodes.setName("btn_CheckNodes"); // NOI18N
        // Clicking re-queries the controller for share nodes; see btn_CheckNodesMouseClicked.
        btn_CheckNodes.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                btn_CheckNodesMouseClicked(evt);
            }
        });

        GroupLayout pan_NodeControlRowLayout = new GroupLayout(pan_NodeControlRow);
        pan_NodeControlRow.setLayout(pan_NodeControlRowLayout);
        pan_NodeControlRowLayout.setHorizontalGroup(
            pan_NodeControlRowLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pan_NodeControlRowLayout.createSequentialGroup()
                .addComponent(btn_CheckNodes)
                .addContainerGap(213, Short.MAX_VALUE))
        );
        pan_NodeControlRowLayout.setVerticalGroup(
            pan_NodeControlRowLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(btn_CheckNodes)
        );

        pan_Nodes.add(pan_NodeControlRow);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The constructor replaces this model with a PelsaTroTableModel, so these rows and titles
        // are never seen once the view is built.
        grid_Users.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        grid_Users.setName("grid_Users"); // NOI18N
        jScrollPane1.setViewportView(grid_Users);

        pan_Nodes.add(jScrollPane1);

        pan_Grids.add(pan_Nodes);

        pan_Search.setName("pan_Search");
        pan_Search.setLayout(new BoxLayout(pan_Search, BoxLayout.PAGE_AXIS));

        pan_SearchRow.setName("pan_SearchRow");

        btn_Searfh.setText(resourceMap.getString("btn_Searfh.text")); // NOI18N
        btn_Searfh.setName("btn_Searfh"); // NOI18N
        // Search is triggered only by a mouse click on this button; pressing Enter in the text
        // field is not wired to it.
        btn_Searfh.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                Search(evt);
            }
        });

        txt_Searchtext.setText(resourceMap.getString("txt_Searchtext.text")); // NOI18N
        txt_Searchtext.setName("txt_Searchtext"); // NOI18N

        GroupLayout pan_SearchRowLayout = new GroupLayout(pan_SearchRow);
        pan_SearchRow.setLayout(pan_SearchRowLayout);
        pan_SearchRowLayout.setHorizontalGroup(
            pan_SearchRowLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pan_SearchRowLayout.createSequentialGroup()
                .addComponent(txt_Searchtext, GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
                .addGap(28, 28, 28)
                .addComponent(btn_Searfh)
                .addContainerGap())
        );
        pan_SearchRowLayout.setVerticalGroup(
            pan_SearchRowLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pan_SearchRowLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(btn_Searfh)
                .addComponent(txt_Searchtext, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pan_Search.add(pan_SearchRow);

        // The popup is set on both the scroll pane and the table, so right-clicking the empty area
        // below the rows also opens it.
        scr_found.setComponentPopupMenu(foundItemsPopup);
        scr_found.setName("scr_found"); // NOI18N

        // Placeholder model, replaced in the constructor by foundItemsModel.
        grid_found.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        grid_found.setComponentPopupMenu(foundItemsPopup);
        grid_found.setName("grid_found"); // NOI18N
        scr_found.setViewportView(grid_found);

        pan_Search.add(scr_found);

        pan_Grids.add(pan_Search);

        pan_Downloads.setName("pan_Downloads");
        pan_Downloads.setLayout(new BoxLayout(pan_Downloads, BoxLayout.PAGE_AXIS));

        pan_DownloadControl.setName("pan_DownloadControl");

        btn_AktualisiereDownloadGrid.setText(resourceMap.getString("btn_AktualisiereDownloadGrid.text")); // NOI18N
        btn_AktualisiereDownloadGrid.setName("btn_AktualisiereDownloadGrid"); // NOI18N
        // This refresh fires on mousePressed, not on a full click.
        btn_AktualisiereDownloadGrid.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                btn_AktualisiereDownloadGridMousePressed(evt);
            }
        });

        GroupLayout pan_DownloadControlLayout = new GroupLayout(pan_DownloadControl);
        pan_DownloadControl.setLayout(pan_DownloadControlLayout);
        pan_DownloadControlLayout.setHorizontalGroup(
            pan_DownloadControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pan_DownloadControlLayout.createSequentialGroup()
                .addComponent(btn_AktualisiereDownloadGrid)
                .addContainerGap(189, Short.MAX_VALUE))
        );
        pan_DownloadControlLayout.setVerticalGroup(
            pan_DownloadControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(btn_AktualisiereDownloadGrid)
        );

        pan_Downloads.add(pan_DownloadControl);

        pan_DownloadGrid.setName("pan_DownloadGrid");
        pan_DownloadGrid.setLayout(new GridLayout(1, 0));

        scr_Downloads.setName("scr_Downloads"); // NOI18N

        // Placeholder model, replaced in the constructor by downModel.
        grid_Downloads.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Unlike the results list, this popup is attached to the table only, so a right-click in
        // the empty part of its scroll pane shows nothing.
        grid_Downloads.setComponentPopupMenu(downloadPopup);
        grid_Downloads.setMinimumSize(new Dimension(60, 200));
        grid_Downloads.setName("grid_Downloads"); // NOI18N
        scr_Downloads.setViewportView(grid_Downloads);

        pan_DownloadGrid.add(scr_Downloads);

        pan_Downloads.add(pan_DownloadGrid);

        pan_Grids.add(pan_Downloads);

        mainPanel.add(pan_Grids, BorderLayout.CENTER);

        foundItemsPopup.setName("foundItemsPopup"); // NOI18N

        download.setText(resourceMap.getString("download.text")); // NOI18N
        download.setName("download"); // NOI18N
        // The menu item reacts to mousePressed, not to an action listener, so choosing it from the
        // keyboard does not start a download.
        download.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                downloadMousePressed(evt);
            }
        });
        foundItemsPopup.add(download);

        downloadPopup.setName("downloadPopup"); // NOI18N

        removeDownload.setText(resourceMap.getString("removeDownload.text")); // NOI18N
        removeDownload.setName("removeDownload"); // NOI18N
        // Like the download item, this responds only to a mouse press.
        removeDownload.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                removeDownloadMousePressed(evt);
            }
        });
        downloadPopup.add(removeDownload);

        // Hands the finished panel to FrameView as the content of the application frame.
        setComponent(mainPanel);
    }

    /**
     * Checks run in this order: the SN path exists, the shared folder exists, a module is selected
     * and the port is a positive integer. Each failure shows a dialog and returns before any
     * thread or exchanger is started. On success the controls are disabled, so the login runs at
     * most once per view.
     */
    private void LogonToIRC(MouseEvent evt) {
        I_ComModul modul = (I_ComModul) cbx_ComModul.getSelectedItem();
        // java.io.File resolves relative paths against the working directory, so a relative entry
        // is checked there.
        if(!new File(this.txt_SNPfad.getText()).exists()){
            JOptionPane.showMessageDialog(null, "Der SN-Pfad : " + this.txt_SNPfad.getText() + " existiert nicht!");
            return;
        }
        if(!new File(this.txt_SharedFolder.getText()).exists()){
            this.itemCash.loadShareItemCash(new String[]{this.txt_SharedFolder.getText()});
            JOptionPane.showMessageDialog(null, "Der gewählte Ordner: " + this.txt_SharedFolder.getText() + " existiert nicht!");
            return;
        }
        // getSelectedItem returns null when the combo has no selection; that case reaches the
        // final dialog.
        if (modul != null) {
            // port stays -1 when parsing fails, for example on empty text, letters or
            // "99999999999", which overflows int. The check below then rejects it, as it does "0"
            // or "-5", while "8080" passes. No upper bound is applied, so "70000" is accepted.
            int port = -1;
            try{
                port = Integer.parseInt(this.txt_Port.getText());
            }catch(Exception e){

            }
            if(port > 0){
                // The key is set before initModul and before the thread starts, so the module has
                // it when run begins.
                modul.setKey(this.txt_Key.getText());
                initModul(modul);
                // Each module is run on its own thread. An exception from start is swallowed, and
                // the exchanger is registered anyway.
                try{
                    new Thread(modul).start();
                }catch(Exception e1){
                }
                // The factory receives the IRC server, channel and nickname, the selected module
                // and the parsed port.
                pelsaTroC.addPelsaTroExchanger(new IRCPelsaTroFactory(this.txt_server.getText(), this.txt_channel.getText(), this.txt_nickname.getText(), modul, port));
                // The download manager is set up with the SN path and the incoming folder before
                // existing downloads are loaded and before getDownloadStati is read below.
                pelsaTroC.initDownloadManager(this.txt_SNPfad.getText(), this.txt_IncomingFolder.getText());
                // Nodes are refreshed before the table is filled, so the users grid starts with
                // the controller's current list.
                pelsaTroC.refreshShareNodes();
                pelsaTroC.ladeBestehndendeDownloads(this.txt_SNPfad.getText());
                users.setShareNodes(pelsaTroC.getShareNodes());
                downModel.setDownloadStati(pelsaTroC.getDownloadStati());
                // Disabling the combo, the login button and the port field stops a second login
                // with another module or port. The other fields stay editable, but they are not
                // reread after this point.
                cbx_ComModul.setEnabled(false);
                this.btn_IRCLogin.setEnabled(false);
                this.txt_Port.setEnabled(false);
                // The cache is filled from both the SN path and the shared folder, after the
                // module thread and the exchanger are in place.
                itemCash.loadShareItemCash(new String[]{this.txt_SNPfad.getText(), this.txt_SharedFolder.getText()});
            }else{
                JOptionPane.showMessageDialog(null, "Der gewählte Port ist keine gültige Zahl!");
            }
        } else {
           JOptionPane.showMessageDialog(null, "Kein ComModul ausgewählt");
        }
    }

    /**
     * Only an SSH socket module is configured here, receiving a null first argument, the port and
     * the key; any other module passes through untouched. Integer.parseInt would throw
     * NumberFormatException on non-numeric text, but LogonToIRC calls this only after that text
     * has parsed as a positive number.
     */
    public void initModul(I_ComModul modul){
        if(modul instanceof ComModul_SSHSocket){
            ((ComModul_SSHSocket)modul).initComModul(null, Integer.parseInt(this.txt_Port.getText()), txt_Key.getText());
        }
    }

    /**
     * Registered for key release on the login button but does nothing, so keyboard use of that
     * button has no effect.
     */
    private void btn_IRCLoginKeyReleased(KeyEvent evt) {
      
    }

    /**
     * Asks the controller to refresh before reading, then pushes the resulting vector into the
     * users table model.
     */
    private void btn_CheckNodesMouseClicked(MouseEvent evt) {
        this.pelsaTroC.refreshShareNodes();
        Vector<PelsaTro> shareNodes = pelsaTroC.getShareNodes();
        users.setShareNodes(shareNodes);
    }

    /**
     * The raw search text is passed unchanged, and the returned items replace everything
     * previously shown in the results table.
     */
    private void Search(MouseEvent evt) {
        foundItemsModel.setItems(pelsaTroC.searchFiles(this.txt_Searchtext.getText()));
    }

    /**
     * getSelectedRow returns -1 when no row is selected; that index goes straight to the model.
     * After starting the download, the status vector is reread so the new entry shows up at once.
     */
    private void downloadMousePressed(MouseEvent evt) {
        I_ShareItem item = foundItemsModel.getSelectedItem(this.grid_found.getSelectedRow());
        pelsaTroC.startDownload(item);
        Vector<DownloadStatus> stati = pelsaTroC.getDownloadStati();
        downModel.setDownloadStati(stati);
    }

    /**
     * Manual refresh: copies the controller's current download status vector into the table model.
     */
    private void btn_AktualisiereDownloadGridMousePressed(MouseEvent evt) {
        Vector<DownloadStatus> stati = pelsaTroC.getDownloadStati();
        downModel.setDownloadStati(stati);
    }

    /**
     * The selected row is mapped to its DownloadStatus through the model and removed in the
     * controller. setDownloadStati is not called here, so the table is refilled only by a later
     * refresh or a new download.
     */
    private void removeDownloadMousePressed(MouseEvent evt) {
        this.pelsaTroC.removeDownload(downModel.getSelectedDownloadStatus(this.grid_Downloads.getSelectedRow()));
    }

            
    /**
     * Widget fields created in initComponents; all are null until it runs.
     */
    private JButton btn_AktualisiereDownloadGrid;
    private JButton btn_CheckNodes;
    private JButton btn_IRCLogin;
    private JButton btn_Searfh;
    /**
     * Declared as a raw JComboBox so it can take both the placeholder String model and the
     * ComModulListModel; LogonToIRC casts the selected item to I_ComModul.
     */
    private JComboBox cbx_ComModul;
    private JMenuItem download;
    private JPopupMenu downloadPopup;
    private JPopupMenu foundItemsPopup;
    private JTable grid_Downloads;
    private JTable grid_Users;
    private JTable grid_found;
    private JScrollPane jScrollPane1;
    private JLabel lbl_Channel;
    private JLabel lbl_ComModul;
    private JLabel lbl_IRCServer;
    private JLabel lbl_IncomingFolder;
    private JLabel lbl_Key;
    private JLabel lbl_NickName;
    private JLabel lbl_SNPfad;
    private JLabel lbl_SharedFolder;
    private JPanel mainPanel;
    private JPanel pan_Conn;
    private JPanel pan_DownloadControl;
    private JPanel pan_DownloadGrid;
    private JPanel pan_Downloads;
    private JPanel pan_Grids;
    private JPanel pan_NodeControlRow;
    private JPanel pan_Nodes;
    private JPanel pan_Search;
    private JPanel pan_SearchRow;
    private JPanel pan_connect;
    private JPanel pan_path;
    private JMenuItem removeDownload;
    private JScrollPane scr_Downloads;
    private JScrollPane scr_found;
    private JTextField txt_IncomingFolder;
    private JTextField txt_Key;
    private JTextField txt_Port;
    private JTextField txt_SNPfad;
    private JTextField txt_Searchtext;
    private JTextField txt_SharedFolder;
    private JTextField txt_channel;
    private JTextField txt_nickname;
    private JTextField txt_server;

    /**
     * The empty callbacks exist only because WindowListener requires every method; only
     * windowClosing does any work.
     */
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Downloads are stopped before the cache is saved, so the saved cache is written after
     * transfers have been told to end.
     */
    public void windowClosing(WindowEvent e) {
        pelsaTroC.stopDownloadsForClosing();
        itemCash.speichereCash();
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }
}
