package unnamed;

/*
 * Static user-interface message strings.
 */
public final class UiMessages {

    public static String hangTimePrompt = "Vui l\u00F2ng ch\u1ECDn th\u1EDDi gian treo m\u00E1y: ";

    // === Static strings cho phan tinh, thuoc tinh ===
    public static String StrengthDesc = "    S\u1EE9c m\u1EA1nh th\u1EC3 hi\u1EC7n s\u1EF1 c\u01B0\u1EDDng tr\u00E1ng, \u00EDt nhi\u1EC1u t\u0103ng s\u00E1t th\u01B0\u01A1ng v\u1EADt l\u00FD c\u01A1 b\u1EA3n khi c\u1EADn chi\u1EBFn. \u0110\u1EE7 c\u01B0\u1EDDng tr\u00E1ng m\u1EDBi c\u00F3 th\u1EC3 s\u1EED d\u1EE5ng trang b\u1ECB m\u1EA1nh.";
    public static String AgilityDesc = "    Nhanh nh\u1EB9n th\u1EC3 qua thao t\u00E1c nh\u00E2n v\u1EADt, t\u0103ng s\u00E1t th\u01B0\u01A1ng, ch\u00EDnh x\u00E1c v\u00E0 ph\u00F2ng ng\u1EF1 v\u1EADt l\u00FD c\u01A1 b\u1EA3n khi vi\u1EC5n chi\u1EBFn. \u0110\u1EE7 nhanh nh\u1EB9n m\u1EDBi c\u00F3 th\u1EC3 s\u1EF1 d\u1EE5ng trang b\u1ECB m\u1EA1nh.";
    public static String PhysiqueDesc = "    Th\u1EC3 l\u1EF1c th\u1EC3 hi\u1EC7n t\u1ED1 ch\u1EA5t c\u1EE7a nh\u00E2n v\u1EADt, Th\u1EC3 l\u1EF1c cao, sinh m\u1EC7nh s\u1EBD cao.";
    public static String SpiritDesc = "    Tinh l\u1EF1c th\u1EC3 hi\u1EC7n s\u1EE9c m\u1EA1nh c\u1EE7a \u00FD ch\u00ED, tinh l\u1EF1c cao, ph\u00E1p l\u1EF1c s\u1EBD cao.";
    public static String LoyaltyDesc = "    Trung th\u00E0nh \u1EA3nh h\u01B0\u1EDFng \u0111\u1EBFn S\u00E1t th\u01B0\u01A1ng c\u1EE7a L\u00EDnh. \u0110\u1EB3ng c\u1EA5p L\u00EDnh c\u00E0ng cao, Trung th\u00E0nh c\u00E0ng cao.";
    public static String CharacterDesc = "    Ph\u1EA9m ch\u1EA5t \u1EA3nh h\u01B0\u1EDFng \u0111\u1EBFn Sinh m\u1EC7nh, Ph\u00E1p l\u1EF1c v\u00E0 S\u00E1t th\u01B0\u01A1ng. \u0110\u1EB3ng c\u1EA5p L\u00EDnh t\u0103ng, Ph\u1EA9m ch\u1EA5t c\u0169ng t\u0103ng nh\u01B0ng kh\u00F4ng v\u01B0\u1EE3t qu\u00E1 \u0111\u1EB3ng c\u1EA5p hi\u1EC7n t\u1EA1i.";
    public static String LowHpMedicineNote = "Sinh m\u1EC7nh th\u1EA5p h\u01A1n ph\u1EA7n tr\u0103m c\u00E0i \u0111\u1EB7t, L\u00EDnh s\u1EBD t\u1EF1 \u0111\u1ED9ng s\u1EED d\u1EE5ng D\u01B0\u1EE3c T\u1EC5.";
    public static String LowForceNote = "Ph\u00E1p l\u1EF1c th\u1EA5p h\u01A1n ph\u1EA7n tr\u0103m c\u00E0i \u0111\u1EB7t, L\u00EDnh s\u1EBD t\u1EF1 \u0111\u1ED9ng s\u1EED d\u1EE5ng D\u01B0\u1EE3c T\u1EC5.";
    public static String DrugStoreName = "D\u01B0\u1EE3c T\u1EBF";
    public static String FreezePrefix = "\u0110\u00F3ng b\u0103ng: ";
    public static String NextLevel = "\u0110\u1EB3ng c\u1EA5p sau";

    public static String RequiredLevel = "Y\u00EAu c\u1EA7u c\u1EA5p: ";
    public static String ConfirmSocketPrompt = "\u0110\u1EE5c l\u1ED7 cho {0}?";
    public static String FeeLabel = "Ph\u00ED: ";
    public static String NoMaterialsBuyPrompt = "T\u00FAi \u0111\u1ED3 kh\u00F4ng c\u00F3 nguy\u00EAn li\u1EC7u c\u1EA7n, c\u00F3 \u0111\u1EBFn Th\u01B0\u01A1ng Th\u00E0nh \u0111\u1EC3 mua?";
    public static String AskEnchantScroll = "C\u00F3 Ph\u1EE5 Ma kh\u00F4ng?";
    public static String FailedMessage = "Th\u1EA5t b\u1EA1i!";
    public static String InsufficientMaterials = "Nguy\u00EAn li\u1EC7u kh\u00F4ng \u0111\u1EE7!";
    public static String EquipmentLabel = "Trang b\u1ecb";
    public static String MapLabel = "B\u1EA3n \u0111\u1ED3";

    public static String MaterialLabel = "Nguy\u00EAn li\u1EC7u";
    public static String AuxiliaryLabel = "Ph\u1EE5 tr\u1EE3";
    public static String ConfirmCraft = "H\u1EE3p th\u00E0nh?";
    public static String MissingMaterials = "Thi\u1EBFu nguy\u00EAn li\u1EC7u";
    public static String SelectCraftType = "Ch\u1ECDn lo\u1EA1i H.Th\u00E0nh";
    public static String ItemPrefix = "V\u1EADt ph\u1EA9m ";
    public static String AskReinforce = "C\u00F3 C\u01B0\u1EDDng h\u00F3a kh\u00F4ng?";
    public static String EquipmentHeader = "Trang b\u1ecb";
    public static String SelectRefineType = "Ch\u1ECDn lo\u1EA1i C.H\u00F3a";
    public static String MaterialHeader = "Nguy\u00EAn li\u1EC7u";
    public static String AskInsertItem = "C\u00F3 nh\u1EADp v\u00E0o kh\u00F4ng?";

    public static String InsertEquipmentLabel = "Nh\u1EADp trang b\u1ecb";
    public static String InsertTalismanPrompt = "Nh\u1EADp v\u00E0o Ph\u00F9 Ng\u1EEF";
    public static String NoRepairItem = "Kh\u00F4ng c\u00F3 Trang b\u1ecb c\u1EA7n s\u1EEDa.";
    public static String NotEnoughRepairMoney = "B\u1EA1n kh\u00F4ng \u0111\u1EE7 ti\u1EC1n s\u1EEDa.";
    public static String RepairAllPrompt = "S\u1EEDa to\u00E0n b\u1ED9 c\u1EA7n {0},b\u1EA1n c\u00F3 s\u1EEDa kh\u00F4ng?";
    public static String RepairSuccess = "S\u1EEDa th\u00E0nh c\u00F4ng.";
    public static String RepairNotNeeded = "Trang b\u1ecb kh\u00F4ng c\u1EA7n s\u1EEDa.";

    public static String RepairImpossible = "Trang b\u1ecb kh\u00F4ng th\u1EC3 s\u1EEDa.";
    public static String RepairCostPrompt = "C\u00F3 s\u1EEDa kh\u00F4ng? Chi ph\u00ED m\u1EA5t {0}";
    public static String RepairFeeLabel = "Ph\u00ED s\u1EEDa: ";
    public static String ItemInfoUnknown = "Ch\u01B0a bi\u1EBFt th\u00F4ng tin v\u1EADt ph\u1EA9m..";
    public static String InstallerExpired = "B\u1ED9 c\u00E0i \u0111\u00E3 qu\u00E1 h\u1EA1n, h\u00E3y update b\u1ED9 c\u00E0i \u0111\u1EC1 \u0111\u0103ng nh\u1EADp v\u00E0o Game. Chuy\u1EC3n \u0111\u1EBFn giao di\u1EC7n t\u1EA3i game?";
    public static String ConnectWorldServerFailed = "Kh\u00F4ng th\u1EC3 li\u00EAn k\u1EBFt v\u1EDBi m\u00E1y ch\u1EE7 Th\u1EBF gi\u1EDBi";
    public static String NewestInstallerWait = "\u0110\u00E3 c\u00F3 b\u1ED9 c\u00E0i m\u1EDBi nh\u1EA5t, h\u00E3y \u0111\u1EE3i m\u00E1y ch\u1EE7 update v\u00E0 \u0111\u0103ng nh\u1EADp l\u1EA1i.";
    public static String ConnectTimeout = "Li\u00EAn k\u1EBFt qu\u00E1 l\u00E2u, h\u00E3y th\u1EED l\u1EA1i!";

    public static String UpdatingWait = "\u0110ang update, h\u00E3y ch\u1EDD trong gi\u00E2y l\u00E1t";
    public static String CloseLabel = "\u0110\u00F3ng";
    public static String RegisterSuccessLockPrompt = "\u0110\u0103ng k\u00FD th\u00E0nh c\u00F4ng! G\u1EED"
            + "i tin nh\u1EAFn \u0111\u1EC3 kh\u00F3a t\u00E0i kho\u1EA3n b\u1EB1ng \u0111i\u1EC7n tho\u1EA1i s\u1EBD gi\u00FAp \u00EDch cho vi\u1EC7c l\u1EA5y l\u1EA1i m\u1EADt kh\u1EA9u sau n\u00E0y. "
                  + " B\u1EA1n c\u00F3 Kh\u00F3a ngay?";
    public static String ServerMaintenance = "M\u00E1y ch\u1EE7 \u0111ang b\u1EA3o tr\u00EC, h\u00E3y tr\u1EDF l\u1EA1i sau.";
    public static String RegisterUnavailable = "R\u1EA5t ti\u1EBFc, ch\u01B0a m\u1EDF ch\u1EE9c n\u0103ng \u0110\u0103ng k\u00ED.";

    public static String AccountLengthHint = "T\u00E0i kho\u1EA3n trong v\u00F2ng 3-20 k\u00FD t\u1EF1 ch\u1EEF ho\u1EB7c s\u1ED1.";
    public static String PasswordLengthHint = "M\u1EADt kh\u1EA9u trong v\u00F2ng 4-15 k\u00FD t\u1EF1 ch\u1EEF ho\u1EB7c s\u1ED1.";
    public static String PasswordMismatch = "M\u1EADt m\u00E3 kh\u00F4ng kh\u1EDBp, h\u00E3y nh\u1EADp l\u1EA1i.";
    public static String AccountTaken = "T\u00E0i kho\u1EA3n \u0111\u00E3 s\u1EED d\u1EE5ng, h\u00E3y nh\u1EADp l\u1EA1i.";
    public static String RegisterFailedBusy = "\u0110\u0103ng k\u00ED th\u1EA5t b\u1EA1i: M\u00E1y ch\u1EE7 b\u1EADn, h\u00E3y tr\u1EDF l\u1EA1i sau.";

    // === Strings cho flow dang nhap / dang ki / mat khau ===
    public static String AccountRuleLabel = "T\u00E0i kho\u1EA3n:3-20 k\u00FD t\u1EF1 ch\u1EEF ho\u1EB7c s\u1ED1";
    public static String PasswordRuleLabel = "M\u1EADt kh\u1EA9u:4-15 k\u00FD t\u1EF1 ch\u1EEF ho\u1EB7c s\u1ED1";
    public static String PlayerTermsPrompt = "\u0110i\u1EC1u kho\u1EA3n ng\u01B0\u1EDDi ch\u01A1i:\u0110\u1ECDc k\u1EF9 tr\u01B0\u1EDBc khi \u0111\u00E1nh d\u1EA5u \u0111\u1ED3ng \u00FD";
    public static String ServerMaintenanceRetry = "M\u00E1y ch\u1EE7 \u0111ang b\u1EA3o tr\u00EC, h\u00E3y th\u1EED l\u1EA1i sau.";
    public static String ServerStatusUnknown = "M\u00E1y ch\u1EE7 ch\u01B0a r\u00F5.";
    public static String WrongCredentials = "Sai T\u00E0i kho\u1EA3n ho\u1EB7c M\u1EADt kh\u1EA9u.";
    public static String AccountFrozen = "T\u00E0i kho\u1EA3n \u0111\u00E3 b\u1ecb \u0111\u00F3ng b\u0103ng.";
    public static String ServerLinkError = "L\u1ED7i li\u00EAn k\u1EBFt m\u00E1y ch\u1EE7, h\u00E3y th\u1EED l\u1EA1i sau.";
    public static String CardRechargeError = "Do l\u1ED7i n\u1EA1p th\u1EBB, t\u1EA1m th\u1EDDi kh\u00F3a thao t\u00E1c.";
    public static String LoginFailed = "\u0110\u0103ng nh\u1EADp th\u1EA5t b\u1EA1i.";
    public static String SystemAbnormalNotLoggedIn = "H\u1EC7 th\u1ED1ng b\u1EA5t th\u01B0\u1EDDng, t\u00E0i kho\u1EA3n ch\u01B0a \u0111\u0103ng nh\u1EADp.";
    public static String SystemAbnormalLinkFailed = "H\u1EC7 th\u1ED1ng b\u1EA5t th\u01B0\u1EDDng, li\u00EAn k\u1EBFt m\u00E1y ch\u1EE7 th\u1EA5t b\u1EA1i.";
    public static String LoginTimeout = "\u0110\u0103ng nh\u1EADp qu\u00E1 l\u00E2u, h\u00E3y th\u1EED l\u1EA1i.";
    public static String KickedDuringLogin = "Trong l\u00FAc \u0111\u0103ng nh\u1EADp b\u1ecb \u0111\u00E1 kh\u1ecfi m\u1EA1ng.";
    public static String ServerFull = "M\u00E1y ch\u1EE7 \u0111\u1EA7y, h\u00E3y th\u1EED l\u1EA1i sau.";

    public static String PasswordChangeSuccess = "S\u1EEDa m\u1EADt kh\u1EA9u th\u00E0nh c\u00F4ng.";
    public static String PageNavHint = "{0} L\u1EADt trang,{1} \u0110\u00F3ng";
    public static String AccountLabel = "T\u00E0i kho\u1EA3n";

    // === Dang ki / mat khau ===
    public static String PasswordLabel = "M\u1EADt kh\u1EA9u";
    public static String OldPasswordLabel = "M\u1EADt kh\u1EA9u tr\u01B0\u1EDBc";
    public static String NewPasswordLabel = "M\u1EADt kh\u1EA9u m\u1EDBi";
    public static String ConfirmNewPasswordLabel = "X\u00E1c nh\u1EADn M\u1EADt kh\u1EA9u m\u1EDBi";
    public static String SetNewPasswordLabel = "C\u00E0i \u0111\u1EB7t M\u1EADt kh\u1EA9u m\u1EDBi";
    public static String CompleteInfoPrompt = "H\u00E3y nh\u1EADp th\u00F4ng tin ho\u00E0n ch\u1EC9nh!";
    public static String HomepageVisitPrompt = "Gh\u00E9 th\u0103m trang ch\u1EE7 <Chi\u1EBFn Th\u1EA7n >? Tin t\u1EE9c m\u1EDBi c\u1EADp nh\u1EADt \u0111ang ch\u1EDD b\u1EA1n \u0111\u1EBFn \u0111\u1ECDc!";
    public static String ConfirmPasswordLabel = "X\u00E1c nh\u1EADn M\u1EADt kh\u1EA9u";
    public static String AgreeTermsLabel = "\u0110\u1ED3ng \u00FD \u0110i\u1EC1u kho\u1EA3n ng\u01B0\u1EDDi ch\u01A1i";

    public static String ReminderHeader = "[Nh\u1EAFc nh\u1EDF]:";
    public static String LastLoginLabel = "L\u1EA7n \u0111\u0103ng nh\u1EADp tr\u01B0\u1EDBc: ";
    public static String LastLoginNone = "L\u1EA7n \u0111\u0103ng nh\u1EADp tr\u01B0\u1EDBc: Kh\u00F4ng";

    // === Nhac nho dang nhap ===
    public static String EnterAccountPrompt = "H\u00E3y nh\u1EADp t\u00E0i kho\u1EA3n \u0111\u0103ng nh\u1EADp";
    public static String ReminderTitle = "Nh\u1EAFc nh\u1EDF";
    public static String EnterPasswordPrompt = "H\u00E3y nh\u1EADp m\u1EADt kh\u1EA9u.";
    public static String EnterRegisterAccountPrompt = "H\u00E3y nh\u1EADp t\u00E0i kho\u1EA3n \u0111\u0103ng k\u00FD.";
    public static String AccountLengthWarning = "T\u00E0i kho\u1EA3n trong v\u00F2ng 3-20 k\u00FD t\u1EF1 ch\u1EEF ho\u1EB7c s\u1ED1.";
    public static String EnterConfirmPasswordPrompt = "H\u00E3y nh\u1EADp m\u1EADt kh\u1EA9u x\u00E1c nh\u1EADn.";
    public static String PasswordsDifferWarning = "2 l\u1EA7n m\u1EADt kh\u1EA9u kh\u00F4ng th\u1ED1ng nh\u1EA5t, h\u00E3y nh\u1EADp l\u1EA1i.";
    public static String TermsNotAgreedWarning = "Ch\u01B0a ch\u1ECDn \u0111\u1ED3ng \u00FD [\u0110i\u1EC1u kho\u1EA3n ng\u01B0\u1EDDi ch\u01A1i],kh\u00F4ng th\u1EC3 \u0111\u0103ng k\u00ED t\u00E0i kho\u1EA3n. B\u1EA1n c\u00F3 th\u1EC3 \u0111\u1ECDc n\u1ED9i dung [\u0110i\u1EC1u kho\u1EA3n ng\u01B0\u1EDDi d\u00F9ng] trong menu c\u1EE7a Game.";
    public static String EnterAccountNotice = "Nh\u1EADp t\u00E0i kho\u1EA3n.";
    public static String EnterNewPasswordPrompt = "Nh\u1EADp m\u1EADt kh\u1EA9u m\u1EDBi.";
    public static String EnterConfirmNewPasswordPrompt = "Nh\u1EADp x\u00E1c nh\u1EADn m\u1EADt kh\u1EA9u m\u1EDBi.";
    public static String PasswordLengthPrompt = "M\u1EADt kh\u1EA9u t\u1EEB 4-15 k\u00FD t\u1EF1 ch\u1EEF ho\u1EB7c s\u1ED1";
    public static String EnterAccountLabel = "Nh\u1EADp T\u00E0i kho\u1EA3n";
    public static String AccountMustBeLengthWarning = "T\u00E0i kho\u1EA3n ph\u1EA3i t\u1EEB 3-20 k\u00FD t\u1EF1 ch\u1EEF ho\u1EB7c s\u1ED1!";

    // === Khoa / mo khoa ===
    public static String MessageSendFailed = "Tin nh\u1EAFn g\u1EED"
            + "i th\u1EA5t b\u1EA1i";
    public static String LockedStatus = "\u0110\u00E3 kh\u00F3a";
    public static String UnlockedStatus = "Ch\u01B0a kh\u00F3a";
    public static String AccountStatusLabel = "Tr\u1EA1ng th\u00E1i T\u00E0i kho\u1EA3n: ";
    public static String MessageIntervalWarning = "Tin nh\u1EAFn g\u1EED"
            + "i \u0111i ph\u1EA3i c\u00E1ch nhau {0} ph\u00FAt";
    public static String SendingMessageWait = "\u0110ang g\u1EEDi "
            + "tin, h\u00E3y \u0111\u1EE3i ...";
    public static String EnterCredentialsPrompt = "Nh\u1EADp T\u00E0i kho\u1EA3n v\u00E0 M\u1EADt kh\u1EA9u";
    public static String EnterCredentialsUnlockPrompt = "Nh\u1EADp T\u00E0i kho\u1EA3n v\u00E0 M\u1EADt kh\u1EA9u \u0111\u1EE3i m\u1EDF kh\u00F3a";
    public static String MouseConfirmExitHint = "{0} Di chuy\u1EC3n chu\u1ED9t,{1} X\u00E1c nh\u1EADn,{2} Tho\u00E1t";

    // === Nap tien ===
    public static String SkipButtonHint = "B\u1EA5m n\u00FAt ph\u1EA3i B\u1ECF qua";
    public static String RechargeTermsAgreement = "T\u00F4i \u0111\u00E3 \u0111\u1ECDc v\u00E0 \u0111\u1ED3ng \u00FD <\u0110i\u1EC1u kho\u1EA3n n\u1EA1p th\u1EBB c\u1EE7a Chi\u1EBfn Th\u1EA7n >";
    public static String PrepareBeforeEnterHint = "H\u00E3y \u0111\u1ED1i chi\u1EBFu k\u1EF9 tr\u01B0\u1EDBc khi nh\u1EADp.";
    public static String CheckConfirmExitHint = "{0} Ki\u1EC3m tra,{1} X\u00E1c nh\u1EADn,{2} Tho\u00E1t";

    // === Nap the ===
    public static String RechargeMessageText = "G\u1EED"
            + "i <COL=0xf0ff00|{0} \u0110\u1ED3ng>Tin nh\u1EAFn n\u1EA1p th\u1EBB <COL=0xf0ff00|{1} > Xu";
    public static String GiftXuSuffix = ", t\u1EB7ng <COL=0xf0ff00|{0}> Xu.";
    public static String NoticeTitle = "Ch\u00FA \u00FD";
    public static String ChooseSendExitHint = "{0} Ch\u1ECDn,{1} G\u1EED"
            + "i,{2} Tho\u00E1t";
    public static String YuanSymbol = "\u5143"; // yuan
    public static String RechargeSelectedWarning = "B\u1EA1n \u0111\u00E3 ch\u1ECDn n\u1EA1p <COL=0xf0ff00|{0}>, b\u1EA1n s\u1EBD ch\u1EC9 m\u1EA5t ti\u1EC1n ph\u00ED tin nh\u1EAFn,<COL=0x00fff0| b\u1EA5m n\u00FAt tr\u00E1i \u0111\u1EC3 x\u00E1c nh\u1EADn.>";
    public static String RechargeXuText = "<COL=0xf0ff00|{0} T\u1EC7> n\u1EA1p <COL=0xf0ff00|{1} > Xu";
    public static String GiftXuTail = ",t\u1EB7ng <COL=0xf0ff00|{0} >Xu.";
    public static String MouseSendExitHint = "{0} Di chuy\u1EC3n chu\u1ED9t,{1} L\u00F9i,{2} G\u1EED"
            + "i,{3} Tho\u00E1t";
    public static String CardCodeConfirmFormat = "M\u00E3 th\u1EBB n\u1EA1p:/m{0}/mM\u1EADt kh\u1EA9u:/m{1}/mX\u00E1c nh\u1EADn?";
}
