-- Stand-in for the company's server database (MariaDB): the central schema `ashizmet` (device
-- registry, staff permissions) and one company schema `demofirma`, with the tables behind the
-- app's requests, every stored procedure/function the app calls, and seed data.
-- Loaded by start.sh on every start: both schemas are dropped and rebuilt.
-- The vw_* views give the rows the app writes generically into its SQLite tables: their columns
-- are the SQLite columns (clss/SqlTablolar). mobil_kontrol is the per-device change log that
-- /ashizmet/jsonal/ serves and mbl64_gonder_mobil_kontrol acknowledges.
-- Routines keep sql_mode '' so the app's '' and '0000-00-00' arguments convert as on the real server.
SET sql_mode = '';
SET GLOBAL log_bin_trust_function_creators = 1;
DROP DATABASE IF EXISTS ashizmet;
DROP DATABASE IF EXISTS demofirma;
CREATE DATABASE ashizmet CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE demofirma CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'ashizmet'@'localhost' IDENTIFIED BY 'ashizmet';
GRANT ALL ON ashizmet.* TO 'ashizmet'@'localhost';
GRANT ALL ON demofirma.* TO 'ashizmet'@'localhost';

-- ===================== central schema =====================
USE ashizmet;
CREATE TABLE sirket (Sirket VARCHAR(64) PRIMARY KEY, Unvan VARCHAR(200), Adres VARCHAR(200), Telefon VARCHAR(40));
CREATE TABLE cihaz (CihazID VARCHAR(64) PRIMARY KEY, Sirket VARCHAR(64), PerID INT, TesisBarkodTip INT DEFAULT 0,
  BarkodGrup VARCHAR(40) DEFAULT '', MobilKontrol VARCHAR(64) DEFAULT '', Aktif TINYINT DEFAULT 1,
  Versiyon VARCHAR(40) DEFAULT '', CihazBilgi VARCHAR(200) DEFAULT '', KonumDurum VARCHAR(40) DEFAULT '', GuncellemeTarih DATETIME);
CREATE TABLE personel_yetki (Sirket VARCHAR(64), PerID INT, TanimKod VARCHAR(20), Durum VARCHAR(20), PRIMARY KEY (Sirket, PerID, TanimKod));

DELIMITER $$
CREATE PROCEDURE mbl64_cihazbilgisi(p_kod TEXT, p_cihaz TEXT)
  SELECT PerID, Sirket, TesisBarkodTip, BarkodGrup, MobilKontrol FROM cihaz WHERE CihazID = p_cihaz AND Aktif = 1$$
CREATE PROCEDURE mbl64_al_personelyetki(p_kod TEXT, p_cihaz TEXT)
  SELECT y.TanimKod, y.Durum FROM personel_yetki y JOIN cihaz c ON c.Sirket = y.Sirket AND c.PerID = y.PerID
  WHERE c.CihazID = p_cihaz AND c.Aktif = 1$$
CREATE PROCEDURE mbl7020_gonder_mobil_versiyon(p_kod TEXT, p_cihaz TEXT, p_versiyon TEXT, p_bilgi TEXT)
  UPDATE cihaz SET Versiyon = p_versiyon, CihazBilgi = p_bilgi, GuncellemeTarih = NOW() WHERE CihazID = p_cihaz$$
CREATE PROCEDURE mbl64_gonder_mobil_gpshizmet(p_kod TEXT, p_cihaz TEXT, p_durum TEXT)
  UPDATE cihaz SET KonumDurum = p_durum, GuncellemeTarih = NOW() WHERE CihazID = p_cihaz$$
DELIMITER ;

-- ===================== company schema =====================
USE demofirma;
CREATE TABLE personel (PerID INT PRIMARY KEY, AdiSoyadi VARCHAR(100), Telefon VARCHAR(40) DEFAULT '', Aktif TINYINT DEFAULT 1);
CREATE TABLE cari (CariID INT AUTO_INCREMENT PRIMARY KEY, CariUnvan VARCHAR(200), Adres VARCHAR(200) DEFAULT '',
  Yetkili VARCHAR(100) DEFAULT '', YUnvan VARCHAR(100) DEFAULT '', YDepartman VARCHAR(100) DEFAULT '', YKat VARCHAR(20) DEFAULT '',
  YDaire VARCHAR(20) DEFAULT '', YTelefon VARCHAR(40) DEFAULT '', YCep VARCHAR(40) DEFAULT '', YFaks VARCHAR(40) DEFAULT '',
  YEposta VARCHAR(100) DEFAULT '', MobilFatura INT DEFAULT 0, EFatura INT DEFAULT 0,
  RiskLimit1 DECIMAL(12,2) DEFAULT 0, RiskLimit2 DECIMAL(12,2) DEFAULT 0);
CREATE TABLE asansortip (TipID INT PRIMARY KEY, TipAdi VARCHAR(100));
CREATE TABLE tesis (TesisID INT AUTO_INCREMENT PRIMARY KEY, CariID INT, TesisAdi VARCHAR(200), Bolge VARCHAR(100) DEFAULT '',
  Adres VARCHAR(200) DEFAULT '', KimlikNo VARCHAR(40) DEFAULT '', TesisKodu VARCHAR(40) DEFAULT '', CE VARCHAR(5) DEFAULT '0',
  SeriNo VARCHAR(40) DEFAULT '', Kapasite VARCHAR(20) DEFAULT '', Hiz VARCHAR(20) DEFAULT '', Durak INT DEFAULT 0,
  Daire VARCHAR(20) DEFAULT '', DurakList VARCHAR(200) DEFAULT '', TipID INT DEFAULT 0, Sinif VARCHAR(40) DEFAULT '',
  Standart VARCHAR(100) DEFAULT '', MarkaID VARCHAR(20) DEFAULT '', FiyatTipi INT DEFAULT 0, Latitude DOUBLE DEFAULT 0,
  Longitude DOUBLE DEFAULT 0, KonumDogruluk DOUBLE DEFAULT 0, GarantiTarih DATE, ProjeKodu VARCHAR(40) DEFAULT '',
  DurumServisDisi INT DEFAULT 0);
CREATE TABLE tesis_barkod (BarkodID INT AUTO_INCREMENT PRIMARY KEY, TesisID INT, BarkodTipi INT, BarkodNo VARCHAR(60) UNIQUE);
CREATE TABLE dp_stok (StokID INT PRIMARY KEY, StokKodu VARCHAR(40), StokAdi VARCHAR(200), Marka VARCHAR(100) DEFAULT '',
  Model VARCHAR(100) DEFAULT '', Satis1 DECIMAL(12,2), Satis2 DECIMAL(12,2), Satis3 DECIMAL(12,2), Kdv INT,
  BirimID INT, Birim VARCHAR(20), DovizID INT, DovizTipi VARCHAR(10));
CREATE TABLE sonuc (SonucID INT PRIMARY KEY, Tipi INT, Sonuc VARCHAR(200), FisKapanis INT DEFAULT 0, YerBelirt INT DEFAULT 0);
CREATE TABLE kodlar (KodID INT PRIMARY KEY, KodTipi INT, UstID INT DEFAULT 0, KodAciklama VARCHAR(200));
CREATE TABLE bakimkriter_grup (GrupID INT PRIMARY KEY, GrupAdi VARCHAR(100), KatKontrol INT DEFAULT 0, SiraNo INT);
CREATE TABLE bakimkriter_kriter (KriterID INT PRIMARY KEY, Ay INT, KriterAdi VARCHAR(200), GrupID INT, BakimGrubu VARCHAR(5),
  GuvenlikSinifi INT, SiraNo INT);
CREATE TABLE bakimkriter_sebep (SebepID INT PRIMARY KEY, SebepAdi VARCHAR(200), KriterID INT);
CREATE TABLE bakimkriter_tip (ID INT AUTO_INCREMENT PRIMARY KEY, AsansorTipi INT, KriterID INT);
-- non-conformities found at visits; Giderildi = 1 once a later visit re-checked the lift
CREATE TABLE bakimkriter_kontrol (TsrID INT AUTO_INCREMENT PRIMARY KEY, ArzBkmID INT, TesisID INT, KriterID INT, Kat INT,
  Yil INT, Ay INT, Sonuc INT, Diger VARCHAR(200) DEFAULT '', IlkArzBkmID INT, SebepIdList VARCHAR(200) DEFAULT '',
  SebepAckList VARCHAR(500) DEFAULT '', Giderildi TINYINT DEFAULT 0, GiderenArzBkmID INT);
CREATE TABLE tesis_ozellik_kriter (KriterID INT PRIMARY KEY, GrupID INT, GrupAdi VARCHAR(100), KriterAdi VARCHAR(100),
  DegerlerList VARCHAR(500) DEFAULT '', Ce INT DEFAULT 0, Sira INT, TipID INT DEFAULT 0);
CREATE TABLE tesis_ozellik_marka (MarkaID INT PRIMARY KEY, MarkaAdi VARCHAR(100), GrupID INT);
CREATE TABLE tesis_ozellik_model (ModelID INT PRIMARY KEY, ModelAdi VARCHAR(100), MarkaID INT);
CREATE TABLE tesis_ozellik_detay (DetayID INT AUTO_INCREMENT PRIMARY KEY, TesisID INT, KriterID INT, MarkaID VARCHAR(20),
  ModelID INT, Detay VARCHAR(200) DEFAULT '', SeriNo VARCHAR(60) DEFAULT '', SertifikaNo VARCHAR(60) DEFAULT '', IzlemeNo VARCHAR(60) DEFAULT '');
-- orders: EmirTip A arıza, B bakım, I iş emri; Durum 0 open, 1 done; PerID 0 = not yet dispatched
CREATE TABLE emir (EmirID INT AUTO_INCREMENT PRIMARY KEY, EmirTip CHAR(1), TesisID INT, PerID INT, EmirAciklama VARCHAR(500) DEFAULT '',
  PlanTarih DATE, BakimAyi INT DEFAULT 0, BakimYili INT DEFAULT 0, Arayan VARCHAR(100) DEFAULT '', Telefon VARCHAR(40) DEFAULT '',
  KayitAlan INT DEFAULT 0, KayitTarihi DATETIME, IsEmirTip INT DEFAULT 0, SyRevID INT DEFAULT 0, NbKodu VARCHAR(20) DEFAULT '',
  Durum TINYINT DEFAULT 0, ArzBkmID INT DEFAULT 0) AUTO_INCREMENT = 7001;
-- service slips (forms): Tip 0 arıza, 1 bakım, 2 iş emri
CREATE TABLE arzbkm (ArzBkmID INT AUTO_INCREMENT PRIMARY KEY, Tip INT, EmirTip CHAR(1), EmirID INT, TesisID INT, FisNo VARCHAR(20),
  Tarih DATE, Saat TIME, Baslama DATETIME, Bitis DATETIME, PerID INT, SonucID INT, SonucAck TEXT, EmirAck VARCHAR(500) DEFAULT '',
  PersonelGorus TEXT, TeslimAlan VARCHAR(100) DEFAULT '', ServiseAl INT DEFAULT 0, BakimAy INT DEFAULT 0, BakimYil INT DEFAULT 0,
  KayitTarihi DATETIME) AUTO_INCREMENT = 9001;
-- slip lines: KayitTipi 1 fitted part, 2 intervention without parts; FaturaId 0 = not invoiced yet
CREATE TABLE arzbkm_detay (AbDetayId INT AUTO_INCREMENT PRIMARY KEY, ArzBkmID INT, TesisID INT, Tarih DATETIME, KayitTipi INT,
  StokID INT DEFAULT 0, StokKod VARCHAR(40) DEFAULT '', StokAd VARCHAR(200) DEFAULT '', Birim VARCHAR(20) DEFAULT '',
  SeriNo VARCHAR(60) DEFAULT '', TakilanYer VARCHAR(100) DEFAULT '', FiyatTipi INT DEFAULT 0, Garanti INT DEFAULT 0,
  BirimFiyat DECIMAL(12,2) DEFAULT 0, DovizTipi VARCHAR(10) DEFAULT 'TL', Adet DECIMAL(12,2) DEFAULT 0, Kdv INT DEFAULT 0,
  MudahaleID INT DEFAULT 0, FaturaId INT DEFAULT 0);
CREATE TABLE arzbkm_islemsure (IslemSureID INT AUTO_INCREMENT PRIMARY KEY, ArzBkmID INT, CihazID VARCHAR(64), TesisID INT,
  PerID INT, YeniPerID INT, Baslama DATETIME, Bitis DATETIME, BaslamaBarkodID INT, KapatBarkodID INT, IslemTip INT,
  EmirTip CHAR(1), EmirID INT, BarkodTipi INT);
CREATE TABLE arzbkm_personel (ID INT AUTO_INCREMENT PRIMARY KEY, EmirTipID INT, ArzBkmID INT, PerID INT, Baslama DATETIME, Bitis DATETIME);
CREATE TABLE sms_kuyruk (SmsID INT AUTO_INCREMENT PRIMARY KEY, Telefon VARCHAR(40), Mesaj VARCHAR(500), EmirTip INT, KayitID INT, Tarih DATETIME);
CREATE TABLE fatura (FaturaId INT AUTO_INCREMENT PRIMARY KEY, CariID INT, FaturaSeri VARCHAR(10), FaturaNo VARCHAR(20), Tarih DATE,
  AraToplam DECIMAL(12,2), KdvToplam DECIMAL(12,2), GenelToplam DECIMAL(12,2));
-- KayitTipi 1 fatura, 2 tahsilat, 3 borç, 4 alacak
CREATE TABLE cari_hareket (CariHareketId INT AUTO_INCREMENT PRIMARY KEY, CariId INT, MakbuzNo VARCHAR(40) DEFAULT '', Tarih DATE,
  KayitTipi INT, Borc DECIMAL(12,2) DEFAULT 0, Alacak DECIMAL(12,2) DEFAULT 0, PerID INT DEFAULT 0, Tahsildar VARCHAR(100) DEFAULT '',
  Aciklama VARCHAR(500) DEFAULT '', CihazID VARCHAR(64) DEFAULT '', FaturaId INT DEFAULT 0);
CREATE TABLE personel_gps (ID INT AUTO_INCREMENT PRIMARY KEY, CihazID VARCHAR(64), PerID INT, Tarih DATETIME, Boylam DOUBLE,
  Enlem DOUBLE, Dogruluk DOUBLE, Yukseklik DOUBLE, Hiz DOUBLE);
CREATE TABLE cari_dosya (ID INT AUTO_INCREMENT PRIMARY KEY, TesisID INT, KayitID INT, ArzBkmID INT DEFAULT 0, DosyaTipi INT,
  Aciklama VARCHAR(200), DosyaAdi VARCHAR(300), Tarih DATETIME);
CREATE TABLE sy_revdetay (SyRevDetayID INT PRIMARY KEY, SyRevID INT, StokID INT, StokAdi VARCHAR(200), Adet DECIMAL(12,2));
CREATE TABLE sy_talep (SyTalepID INT AUTO_INCREMENT PRIMARY KEY, CihazID VARCHAR(64), TalepJson TEXT, Tarih DATETIME);
-- change log per device: KayitState 1 new, 2 changed, 3 deleted; Durum 1 once the device acknowledged it
CREATE TABLE mobil_kontrol (KontrolID INT AUTO_INCREMENT PRIMARY KEY, CihazID VARCHAR(64), IslemKodu INT, KayitID INT,
  KayitState INT, Tarih DATETIME, Durum TINYINT DEFAULT 0, Hata VARCHAR(500) DEFAULT '');

-- rows as the app stores them (columns = SQLite columns)
CREATE VIEW vw_cari AS SELECT CariID, CariUnvan, Yetkili, YUnvan, YDepartman, YKat, YDaire, YTelefon, YCep, YFaks, YEposta, MobilFatura FROM cari;
CREATE VIEW vw_tesis AS SELECT TesisID, CariID, TesisAdi, Bolge, Adres, KimlikNo, TesisKodu, CE, SeriNo, Kapasite, Hiz, Durak, Daire,
  DurakList, TipID, Sinif, Standart, MarkaID, FiyatTipi, Latitude, Longitude, IFNULL(GarantiTarih, '') AS GarantiTarih, ProjeKodu,
  DurumServisDisi FROM tesis;
CREATE VIEW vw_tesis_barkod AS SELECT BarkodID, TesisID, BarkodTipi, BarkodNo FROM tesis_barkod;
CREATE VIEW vw_emir AS SELECT e.EmirTip, e.EmirID, e.TesisID, e.PlanTarih, e.EmirAciklama, e.BakimAyi, e.BakimYili, e.IsEmirTip,
  e.SyRevID, e.NbKodu, e.Arayan, e.Telefon, IFNULL(p.AdiSoyadi, '') AS KayitAlanAdi
  FROM emir e LEFT JOIN personel p ON p.PerID = e.KayitAlan WHERE e.Durum = 0;
CREATE VIEW vw_stok AS SELECT StokID, StokKodu, StokAdi, Marka, Model, Satis1, Satis2, Satis3, Kdv, BirimID, Birim, DovizID, DovizTipi FROM dp_stok;
CREATE VIEW vw_personel AS SELECT PerID, AdiSoyadi FROM personel WHERE Aktif = 1;
CREATE VIEW vw_bakimkriter_grup AS SELECT GrupID, GrupAdi, KatKontrol, SiraNo FROM bakimkriter_grup;
CREATE VIEW vw_bakimkriter_kriter AS SELECT KriterID, Ay, KriterAdi, GrupID, BakimGrubu, GuvenlikSinifi, SiraNo FROM bakimkriter_kriter;
CREATE VIEW vw_bakimkriter_tip AS SELECT ID, KriterID, AsansorTipi FROM bakimkriter_tip;
CREATE VIEW vw_bakimkriter_sebep AS SELECT SebepID, SebepAdi, KriterID FROM bakimkriter_sebep;
CREATE VIEW vw_bakimkriter_kontrol AS SELECT TsrID, TesisID, KriterID, Kat, Yil, Ay, Sonuc, Diger, ArzBkmID, IlkArzBkmID,
  SebepIdList, SebepAckList FROM bakimkriter_kontrol WHERE Giderildi = 0;
CREATE VIEW vw_sonuc AS SELECT SonucID, Tipi, Sonuc, FisKapanis, YerBelirt FROM sonuc;
CREATE VIEW vw_kodlar AS SELECT KodID, KodTipi, UstID, KodAciklama FROM kodlar;
CREATE VIEW vw_tesis_ozellik_marka AS SELECT MarkaID, MarkaAdi, GrupID FROM tesis_ozellik_marka;
CREATE VIEW vw_tesis_ozellik_model AS SELECT ModelID, ModelAdi, MarkaID FROM tesis_ozellik_model;
-- facility with its customer's state, for the search screens
CREATE VIEW vw_tesis_durum AS SELECT t.CariID, t.TesisID, t.TesisAdi, c.CariUnvan,
  (SELECT COUNT(*) FROM emir e WHERE e.TesisID = t.TesisID AND e.EmirTip = 'A' AND e.Durum = 0) AS DurumAriza,
  IFNULL((SELECT e.EmirAciklama FROM emir e WHERE e.TesisID = t.TesisID AND e.EmirTip = 'A' AND e.Durum = 0 ORDER BY e.EmirID DESC LIMIT 1), '') AS DurumArizaAck,
  t.DurumServisDisi, c.RiskLimit1, c.RiskLimit2,
  (SELECT IFNULL(SUM(h.Borc - h.Alacak), 0) FROM cari_hareket h WHERE h.CariId = t.CariID) AS Bakiye1,
  (SELECT IFNULL(SUM(h.Borc - h.Alacak), 0) FROM cari_hareket h WHERE h.CariId = t.CariID) AS Bakiye2,
  t.Bolge, t.Adres, t.Latitude
  FROM tesis t LEFT JOIN cari c ON c.CariID = t.CariID;

DELIMITER $$
-- logs a change for the company's devices (p_per: only the devices of that staff member)
CREATE PROCEDURE kontrol_yaz(p_kod INT, p_id INT, p_state INT, p_per INT)
  INSERT INTO mobil_kontrol (CihazID, IslemKodu, KayitID, KayitState, Tarih)
  SELECT CihazID, p_kod, p_id, p_state, NOW() FROM ashizmet.cihaz
  WHERE Sirket = DATABASE() AND Aktif = 1 AND (p_per IS NULL OR PerID = p_per)$$
CREATE FUNCTION emir_kodu(p_tip TEXT) RETURNS INT RETURN CASE p_tip WHEN 'I' THEN 301 WHEN 'A' THEN 302 ELSE 303 END$$
-- closes an open order with its slip and tells the assigned technician's devices
CREATE PROCEDURE emir_kapat(p_tip TEXT, p_emir INT, p_arzbkm INT)
BEGIN
  DECLARE v_per INT;
  SELECT PerID INTO v_per FROM emir WHERE EmirID = p_emir AND EmirTip = p_tip AND Durum = 0;
  IF v_per IS NOT NULL THEN
    UPDATE emir SET Durum = 1, ArzBkmID = p_arzbkm WHERE EmirID = p_emir;
    CALL kontrol_yaz(emir_kodu(p_tip), p_emir, 3, v_per);
  END IF;
END$$
CREATE FUNCTION yeni_fisno() RETURNS VARCHAR(20) RETURN (SELECT IFNULL(MAX(CAST(FisNo AS UNSIGNED)), 1000) + 1 FROM arzbkm)$$
CREATE PROCEDURE servise_al(p_tesis INT, p_serviseal TEXT)
  IF p_serviseal = '1' THEN
    UPDATE tesis SET DurumServisDisi = 0 WHERE TesisID = p_tesis;
    CALL kontrol_yaz(201, p_tesis, 2, NULL);
  END IF$$

-- ---------- reads: reference data (idList '-1' = all) ----------
CREATE PROCEDURE mbl64_al_sonuc(p_kod TEXT, p_ids TEXT)
  SELECT '1' AS KayitState, v.* FROM vw_sonuc v WHERE p_ids = '-1' OR FIND_IN_SET(v.SonucID, p_ids)$$
CREATE PROCEDURE mbl64_al_stok(p_kod TEXT, p_ids TEXT)
  SELECT '1' AS KayitState, v.* FROM vw_stok v WHERE p_ids = '-1' OR FIND_IN_SET(v.StokID, p_ids)$$
CREATE PROCEDURE mbl64_al_personel(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_personel v WHERE p_ids = '-1' OR FIND_IN_SET(v.PerID, p_ids)$$
CREATE PROCEDURE mbl64_al_bakim_kritergrup(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_bakimkriter_grup v WHERE p_ids = '-1' OR FIND_IN_SET(v.GrupID, p_ids)$$
CREATE PROCEDURE mbl64_al_bakimkriter_kriter(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_bakimkriter_kriter v WHERE p_ids = '-1' OR FIND_IN_SET(v.KriterID, p_ids)$$
CREATE PROCEDURE mbl64_al_bakimkriter_sebep(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_bakimkriter_sebep v WHERE p_ids = '-1' OR FIND_IN_SET(v.SebepID, p_ids)$$
CREATE PROCEDURE mbl64_al_bakimkriter_tip(p_kod TEXT, p_ids TEXT)
  SELECT '1' AS KayitState, '0' AS MaxKontrolID, v.* FROM vw_bakimkriter_tip v WHERE p_ids = '-1' OR FIND_IN_SET(v.ID, p_ids)$$
CREATE PROCEDURE mbl64_al_asansortip(p_kod TEXT, p_ids TEXT)
  SELECT TipID, TipAdi FROM asansortip WHERE p_ids = '-1' OR FIND_IN_SET(TipID, p_ids)$$
CREATE PROCEDURE mbl64_al_kodlar(p_kod TEXT, p_ids TEXT)
  SELECT '1' AS KayitState, v.* FROM vw_kodlar v WHERE p_ids = '-1' OR FIND_IN_SET(v.KodID, p_ids)$$
CREATE PROCEDURE mbl64_al_tesis_ozellik_Marka(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_tesis_ozellik_marka v WHERE p_ids = '-1' OR FIND_IN_SET(v.MarkaID, p_ids)$$
CREATE PROCEDURE mbl64_al_tesis_ozellik_Model(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_tesis_ozellik_model v WHERE p_ids = '-1' OR FIND_IN_SET(v.ModelID, p_ids)$$
CREATE PROCEDURE mbl64_al_tesis_ozellik_kriter(p_kod TEXT, p_tip TEXT)
  SELECT KriterID, GrupID, GrupAdi, KriterAdi, DegerlerList, Ce, Sira FROM tesis_ozellik_kriter WHERE TipID IN (0, p_tip)$$
CREATE PROCEDURE mbl64_al_tesis_ozellik_detay(p_kod TEXT, p_tesis TEXT)
  SELECT DetayID, TesisID, KriterID, MarkaID, ModelID, Detay, SeriNo, SertifikaNo, IzlemeNo FROM tesis_ozellik_detay WHERE TesisID = p_tesis$$

-- ---------- reads: sites, customers, orders ----------
CREATE PROCEDURE mbl64_al_tesis(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_tesis v WHERE p_ids = '-1' OR FIND_IN_SET(v.TesisID, p_ids)$$
CREATE PROCEDURE mbl64_al_cari(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_cari v WHERE p_ids = '-1' OR FIND_IN_SET(v.CariID, p_ids)$$
CREATE PROCEDURE mbl64_al_tesis_barkod_tesisId(p_kod TEXT, p_ids TEXT)
  SELECT v.* FROM vw_tesis_barkod v WHERE FIND_IN_SET(v.TesisID, p_ids)$$
CREATE PROCEDURE mbl64_tesis_barkod(p_tesis TEXT)
  SELECT TesisID, BarkodTipi, BarkodNo FROM tesis_barkod WHERE TesisID = p_tesis$$
-- open orders of the technician; 'NOTIN' leaves out the ids the device already holds
CREATE PROCEDURE emir_al(p_tip TEXT, p_per TEXT, p_mod TEXT, p_ids TEXT)
  SELECT '1' AS KayitState, '0' AS MaxKontrolID, v.* FROM vw_emir v JOIN emir e ON e.EmirID = v.EmirID
  WHERE e.EmirTip = p_tip AND e.PerID = p_per
    AND IF(p_mod = 'NOTIN', NOT FIND_IN_SET(e.EmirID, p_ids), FIND_IN_SET(e.EmirID, p_ids)) ORDER BY e.EmirID$$
CREATE PROCEDURE mbl64_al_ariza(p_kod TEXT, p_cihaz TEXT, p_per TEXT, p_mod TEXT, p_ids TEXT) CALL emir_al('A', p_per, p_mod, p_ids)$$
CREATE PROCEDURE mbl64_al_bakim(p_kod TEXT, p_per TEXT, p_cihaz TEXT, p_mod TEXT, p_ids TEXT) CALL emir_al('B', p_per, p_mod, p_ids)$$
CREATE PROCEDURE mbl64_al_isemirleri(p_kod TEXT, p_per TEXT, p_mod TEXT, p_ids TEXT) CALL emir_al('I', p_per, p_mod, p_ids)$$
CREATE PROCEDURE mbl7020_al_sy_parcadetay(p_kod TEXT, p_rev TEXT)
  SELECT SyRevDetayID, SyRevID, StokID, StokAdi, Adet FROM sy_revdetay WHERE SyRevID = p_rev$$
-- open non-conformities of a site; with a month (not 0/null) they are carried into that visit's month
CREATE PROCEDURE mbl64_al_uygunsuzluklar_tesis(p_kod TEXT, p_ay TEXT, p_tesis TEXT)
  SELECT v.TsrID, v.TesisID, v.KriterID, v.Kat, IF(p_ay > 0, IFNULL((SELECT MAX(e.BakimYili) FROM emir e WHERE e.TesisID = v.TesisID
    AND e.BakimAyi = p_ay AND e.Durum = 0), v.Yil), v.Yil) AS Yil, IF(p_ay > 0, p_ay, v.Ay) AS Ay, v.Sonuc, v.Diger, v.ArzBkmID,
    v.IlkArzBkmID, v.SebepIdList, v.SebepAckList FROM vw_bakimkriter_kontrol v WHERE v.TesisID = p_tesis$$
CREATE PROCEDURE mbl64_sorgula_tesis(p_kod TEXT, p_ara TEXT)
  SELECT CariID, TesisID, TesisAdi, DurumAriza, DurumArizaAck, DurumServisDisi, RiskLimit1, RiskLimit2, Bakiye1, Bakiye2, Bolge, Adres
  FROM vw_tesis_durum WHERE TesisAdi LIKE CONCAT('%', p_ara, '%') OR Adres LIKE CONCAT('%', p_ara, '%') ORDER BY TesisAdi$$
CREATE PROCEDURE mbl64_sorgula_cari(p_kod TEXT, p_ara TEXT)
  SELECT CariID, CariUnvan FROM cari WHERE CariUnvan LIKE CONCAT('%', p_ara, '%') ORDER BY CariUnvan$$
CREATE PROCEDURE mbl64_sorgula_tesis_barkod(p_kod TEXT, p_barkod TEXT)
  SELECT v.TesisID AS TesisId, v.TesisAdi, v.CariID, v.CariUnvan, v.DurumAriza, v.DurumArizaAck, v.DurumServisDisi,
    v.RiskLimit1, v.RiskLimit2, v.Bakiye1, v.Bakiye2
  FROM vw_tesis_durum v JOIN tesis_barkod b ON b.TesisID = v.TesisID WHERE b.BarkodNo = p_barkod$$
-- sites that still lack coordinates
CREATE PROCEDURE mbl64_sorgula_tesis_koordinat(p_kod TEXT, p_ara TEXT)
  SELECT TesisID, TesisAdi, Bolge, Adres FROM vw_tesis_durum
  WHERE Latitude = 0 AND (TesisAdi LIKE CONCAT('%', p_ara, '%') OR Adres LIKE CONCAT('%', p_ara, '%')) ORDER BY TesisAdi$$
CREATE PROCEDURE mbl64_al_tesis_servisdisi(p_kod TEXT, p_ara TEXT)
  SELECT TesisID AS TesisId, TesisAdi, Bolge, Adres FROM tesis WHERE DurumServisDisi = 3 AND TesisAdi LIKE CONCAT('%', p_ara, '%')
  ORDER BY TesisAdi$$

-- ---------- reads: reports and accounts ----------
CREATE PROCEDURE mbl64_al_tesis_takilanmalzeme(p_kod TEXT, p_tesis TEXT)
  SELECT DATE_FORMAT(d.Tarih, '%d.%m.%Y') AS Tarih, a.FisNo, d.StokAd AS StokAdi, IFNULL(s.Marka, '') AS Marka,
    IF(d.TakilanYer = '', '-', d.TakilanYer) AS TakilanYer, IFNULL(DATE_FORMAT(f.Tarih, '%d.%m.%Y'), '') AS FatTarih,
    IFNULL(CONCAT(f.FaturaSeri, f.FaturaNo), '') AS FatNo
  FROM arzbkm_detay d JOIN arzbkm a ON a.ArzBkmID = d.ArzBkmID LEFT JOIN dp_stok s ON s.StokID = d.StokID
  LEFT JOIN fatura f ON f.FaturaId = d.FaturaId WHERE d.TesisID = p_tesis AND d.KayitTipi = 1 ORDER BY d.Tarih DESC$$
-- MudTip as MudahaleAyrinti matches it (lower case "ariza"/"bakim"); the other columns fill its detail
CREATE PROCEDURE mbl64_al_tesis_mudahaleler(p_kod TEXT, p_tesis TEXT)
  SELECT a.ArzBkmID AS ArzBkmId, DATE_FORMAT(a.Tarih, '%d.%m.%Y') AS Tarih, a.FisNo, ELT(a.Tip + 1, 'Ariza', 'Bakim', 'IsEmri') AS MudTip,
    TRIM(CONCAT(a.EmirAck, ' ', IFNULL(a.SonucAck, ''))) AS MudahaleAck, a.BakimAy, IFNULL(k.AdiSoyadi, '') AS KayitAlan,
    IFNULL(p.AdiSoyadi, '') AS Personel, a.EmirAck AS Ariza, '' AS Sikayet, a.TeslimAlan AS FisTeslimAlan
  FROM arzbkm a LEFT JOIN emir e ON e.EmirID = a.EmirID LEFT JOIN personel k ON k.PerID = e.KayitAlan
  LEFT JOIN personel p ON p.PerID = a.PerID WHERE a.TesisID = p_tesis ORDER BY a.Tarih DESC, a.ArzBkmID DESC$$
CREATE PROCEDURE mbl64_al_arzbkm_formlar(p_kod TEXT, p_tesis TEXT, p_tip TEXT)
  SELECT ArzBkmID AS ArzBkmId, DATE_FORMAT(Tarih, '%d.%m.%Y') AS Tarih, DATE_FORMAT(Saat, '%H:%i') AS Saat, FisNo, BakimAy,
    EmirAck, IFNULL(SonucAck, '') AS SonucAck
  FROM arzbkm WHERE TesisID = p_tesis AND Tip = p_tip ORDER BY arzbkm.Tarih DESC, ArzBkmID DESC$$
CREATE PROCEDURE mbl7020_al_bakimsayisi_personel(p_kod TEXT, p_per TEXT)
  SELECT BakimAyi AS BakimAy, COUNT(*) AS Sayi FROM emir WHERE EmirTip = 'B' AND Durum = 0 AND PerID = p_per
  GROUP BY BakimAyi ORDER BY BakimAyi$$
CREATE PROCEDURE mbl64_al_cari_hareket(p_kod TEXT, p_cari TEXT)
  SELECT CariId, MakbuzNo, DATE_FORMAT(Tarih, '%d.%m.%Y') AS Tarih, KayitTipi,
    ELT(KayitTipi, 'Fatura', 'Tahsilat', 'Borç', 'Alacak') AS IslemTipiAck, Borc, Alacak, Tahsildar, Aciklama, CariHareketId
  FROM cari_hareket WHERE CariId = p_cari ORDER BY cari_hareket.Tarih, CariHareketId$$
CREATE PROCEDURE mbl64_al_cari_borcalacak(p_kod TEXT)
  SELECT c.CariID, c.CariUnvan, SUM(h.Borc) AS Borc, SUM(h.Alacak) AS Alacak
  FROM cari c JOIN cari_hareket h ON h.CariId = c.CariID GROUP BY c.CariID, c.CariUnvan ORDER BY c.CariUnvan$$
CREATE PROCEDURE mbl64_al_mobil_efatura(p_kod TEXT, p_cari TEXT)
  SELECT EFatura AS MobilFatura FROM cari WHERE CariID = p_cari$$
CREATE PROCEDURE mbl64_al_cari_fatura(p_kod TEXT, p_cari TEXT, p_seri TEXT, p_no TEXT)
  SELECT FaturaId, CONCAT(FaturaSeri, FaturaNo) AS FaturaNo, DATE_FORMAT(Tarih, '%d.%m.%Y') AS Tarih, GenelToplam
  FROM fatura WHERE CariID = p_cari AND (p_seri = '' OR FaturaSeri = p_seri) AND (p_no = '' OR FaturaNo LIKE CONCAT('%', p_no))
  ORDER BY fatura.Tarih DESC$$
-- fitted parts not under warranty and not yet invoiced ('1'), per customer
CREATE PROCEDURE mbl64_al_cari_faturadetay(p_kod TEXT, p_cari TEXT, p_durum TEXT)
  SELECT d.AbDetayId, d.KayitTipi, DATE_FORMAT(d.Tarih, '%d.%m.%Y') AS Tarih, a.BakimAy, a.FisNo, d.StokID AS StokId,
    d.StokAd AS StokAdi, d.Birim AS StokBirim, d.TakilanYer, d.Adet, d.BirimFiyat, d.DovizTipi, '1' AS GuncelKur,
    d.BirimFiyat AS BirimFiyatTL, ROUND(d.Adet * d.BirimFiyat, 2) AS AraToplamTL,
    ROUND(d.Adet * d.BirimFiyat * d.Kdv / 100, 2) AS KdvTutarTL, ROUND(d.Adet * d.BirimFiyat * (100 + d.Kdv) / 100, 2) AS GenelToplamTL
  FROM arzbkm_detay d JOIN arzbkm a ON a.ArzBkmID = d.ArzBkmID JOIN tesis t ON t.TesisID = d.TesisID
  WHERE t.CariID = p_cari AND d.KayitTipi = 1 AND d.Garanti = 0 AND (p_durum <> '1' OR d.FaturaId = 0) ORDER BY d.Tarih$$

-- ---------- writes sent directly ----------
CREATE PROCEDURE mbl64_gonder_arzbkm_eklemobil(p_kod TEXT, p_tesis TEXT, p_tarih TEXT, p_saat TEXT, p_arayan TEXT, p_telefon TEXT,
    p_ariza TEXT, p_kaydeden TEXT, p_gonderilen TEXT)
BEGIN
  INSERT INTO emir (EmirTip, TesisID, PerID, EmirAciklama, PlanTarih, BakimAyi, BakimYili, Arayan, Telefon, KayitAlan, KayitTarihi)
  VALUES ('A', p_tesis, p_gonderilen, p_ariza, p_tarih, MONTH(p_tarih), YEAR(p_tarih), p_arayan, p_telefon, p_kaydeden,
    CONCAT(p_tarih, ' ', p_saat));
  SET @emir = LAST_INSERT_ID();
  IF p_gonderilen > 0 THEN CALL kontrol_yaz(302, @emir, 1, p_gonderilen); END IF;
  SELECT @emir AS EmirID;
END$$
-- receipt: -1 when the number is taken by another receipt; a repeat of the same receipt returns its id
CREATE FUNCTION mbl716_gonder_tahsilat_ekle(p_kod TEXT, p_cihaz TEXT, p_cari TEXT, p_tarih TEXT, p_makbuz TEXT, p_tutar TEXT,
    p_aciklama TEXT, p_per TEXT, p_personel TEXT) RETURNS INT
BEGIN
  DECLARE v_id INT;
  DECLARE v_tutar DECIMAL(12,2) DEFAULT REPLACE(p_tutar, ',', '.');
  SELECT CariHareketId INTO v_id FROM cari_hareket WHERE KayitTipi = 2 AND CariId = p_cari AND Tarih = p_tarih
    AND Alacak = v_tutar AND Aciklama = p_aciklama AND CihazID = p_cihaz AND (p_makbuz = '' OR MakbuzNo = p_makbuz) LIMIT 1;
  IF v_id IS NOT NULL THEN RETURN v_id; END IF;
  IF p_makbuz <> '' AND EXISTS (SELECT 1 FROM cari_hareket WHERE MakbuzNo = p_makbuz) THEN RETURN -1; END IF;
  IF v_tutar <= 0 OR NOT EXISTS (SELECT 1 FROM cari WHERE CariID = p_cari) THEN RETURN -1; END IF;
  INSERT INTO cari_hareket (CariId, MakbuzNo, Tarih, KayitTipi, Alacak, PerID, Tahsildar, Aciklama, CihazID)
  VALUES (p_cari, p_makbuz, p_tarih, 2, v_tutar, p_per, p_personel, p_aciklama, p_cihaz);
  SET v_id = LAST_INSERT_ID();
  IF p_makbuz = '' THEN UPDATE cari_hareket SET MakbuzNo = CONCAT('M', LPAD(v_id, 6, '0')) WHERE CariHareketId = v_id; END IF;
  RETURN v_id;
END$$
CREATE PROCEDURE mbl910_gonder_ch_borcalacak(p_kod TEXT, p_cari TEXT, p_tarih TEXT, p_tip TEXT, p_makbuz TEXT, p_borc TEXT,
    p_alacak TEXT, p_aciklama TEXT, p_per TEXT)
  INSERT INTO cari_hareket (CariId, MakbuzNo, Tarih, KayitTipi, Borc, Alacak, PerID, Tahsildar, Aciklama)
  VALUES (p_cari, p_makbuz, p_tarih, p_tip, p_borc, p_alacak, p_per, IFNULL((SELECT AdiSoyadi FROM personel WHERE PerID = p_per), ''),
    p_aciklama)$$
-- reassigns an open order: 1 done, 0 refused
CREATE FUNCTION mbl64_gonder_personel_degisiklik(p_kod TEXT, p_tip TEXT, p_emir TEXT, p_per TEXT) RETURNS INT
BEGIN
  DECLARE v_eski INT;
  SELECT PerID INTO v_eski FROM emir WHERE EmirID = p_emir AND EmirTip = p_tip AND Durum = 0;
  IF v_eski IS NULL OR NOT EXISTS (SELECT 1 FROM personel WHERE PerID = p_per AND Aktif = 1) THEN RETURN 0; END IF;
  IF v_eski <> p_per THEN
    UPDATE emir SET PerID = p_per WHERE EmirID = p_emir;
    CALL kontrol_yaz(emir_kodu(p_tip), p_emir, 3, v_eski);
    CALL kontrol_yaz(emir_kodu(p_tip), p_emir, 1, p_per);
  END IF;
  RETURN 1;
END$$
-- invoice from billable slip lines; FaturaId 0 when none of the lines can be invoiced
CREATE PROCEDURE mbl901_gonder_cari_fatura(p_kod TEXT, p_cari TEXT, p_seri TEXT, p_ids TEXT)
BEGIN
  DECLARE v_ara, v_kdv DECIMAL(12,2);
  DECLARE v_id INT DEFAULT 0;
  SELECT SUM(d.Adet * d.BirimFiyat), SUM(d.Adet * d.BirimFiyat * d.Kdv / 100) INTO v_ara, v_kdv
  FROM arzbkm_detay d JOIN tesis t ON t.TesisID = d.TesisID
  WHERE FIND_IN_SET(d.AbDetayId, p_ids) AND t.CariID = p_cari AND d.KayitTipi = 1 AND d.FaturaId = 0;
  IF v_ara IS NOT NULL THEN
    INSERT INTO fatura (CariID, FaturaSeri, Tarih, AraToplam, KdvToplam, GenelToplam) VALUES (p_cari, p_seri, CURDATE(), v_ara, v_kdv, v_ara + v_kdv);
    SET v_id = LAST_INSERT_ID();
    UPDATE fatura SET FaturaNo = LPAD(v_id, 6, '0') WHERE FaturaId = v_id;
    UPDATE arzbkm_detay d JOIN tesis t ON t.TesisID = d.TesisID SET d.FaturaId = v_id
    WHERE FIND_IN_SET(d.AbDetayId, p_ids) AND t.CariID = p_cari AND d.KayitTipi = 1 AND d.FaturaId = 0;
    INSERT INTO cari_hareket (CariId, MakbuzNo, Tarih, KayitTipi, Borc, Aciklama, FaturaId)
    VALUES (p_cari, CONCAT(p_seri, LPAD(v_id, 6, '0')), CURDATE(), 1, v_ara + v_kdv, CONCAT(p_seri, LPAD(v_id, 6, '0'), ' Nolu Fatura'), v_id);
  END IF;
  SELECT v_id AS FaturaId;
END$$

-- ---------- writes carried by the queued batches ----------
-- maintenance slip; closes the site's open maintenance order of that month
CREATE FUNCTION arzbkm_bakim_iu(p_id TEXT, p_fisno TEXT, p_tarih TEXT, p_tesis TEXT, p_per TEXT, p_baslama TEXT, p_bitis TEXT,
    p_sonucid TEXT, p_sonuc TEXT, p_ay TEXT, p_gorus TEXT, p_teslim TEXT, p_13 TEXT, p_14 TEXT, p_15 TEXT, p_ayadi TEXT, p_17 TEXT,
    p_serviseal TEXT) RETURNS INT
BEGIN
  DECLARE v_emir, v_yil, v_id INT;
  SELECT EmirID, BakimYili INTO v_emir, v_yil FROM emir WHERE EmirTip = 'B' AND TesisID = p_tesis AND BakimAyi = p_ay AND Durum = 0
    ORDER BY EmirID LIMIT 1;
  INSERT INTO arzbkm (Tip, EmirTip, EmirID, TesisID, FisNo, Tarih, Saat, Baslama, Bitis, PerID, SonucID, SonucAck, EmirAck,
    PersonelGorus, TeslimAlan, ServiseAl, BakimAy, BakimYil, KayitTarihi)
  VALUES (1, 'B', v_emir, p_tesis, IF(p_fisno IN ('-1', ''), yeni_fisno(), p_fisno), DATE(p_tarih), TIME(p_tarih), p_baslama, p_bitis,
    p_per, p_sonucid, p_sonuc, CONCAT(p_ayadi, ' ayı bakımı'), p_gorus, p_teslim, p_serviseal, p_ay, IFNULL(v_yil, YEAR(p_tarih)), NOW());
  SET v_id = LAST_INSERT_ID();
  CALL emir_kapat('B', v_emir, v_id);
  CALL servise_al(p_tesis, p_serviseal);
  RETURN v_id;
END$$
-- a new maintenance re-checks every criterion: earlier open findings of the site are closed
CREATE FUNCTION mbl64_bakimkriter_olustur(p_kod TEXT, p_arzbkm TEXT, p_tesis TEXT, p_yil TEXT, p_ay TEXT) RETURNS INT
BEGIN
  UPDATE bakimkriter_kontrol SET Giderildi = 1, GiderenArzBkmID = p_arzbkm WHERE TesisID = p_tesis AND Giderildi = 0;
  RETURN p_arzbkm;
END$$
-- fault slip; closes the fault order
CREATE FUNCTION mbl716_gonder_arzbkm(p_kod TEXT, p_emir TEXT, p_fisno TEXT, p_baslama TEXT, p_bitis TEXT, p_sonucid TEXT,
    p_sonucack TEXT, p_gorus TEXT, p_teslim TEXT, p_serviseal TEXT) RETURNS INT
BEGIN
  DECLARE v_id INT;
  INSERT INTO arzbkm (Tip, EmirTip, EmirID, TesisID, FisNo, Tarih, Saat, Baslama, Bitis, PerID, SonucID, SonucAck, EmirAck,
    PersonelGorus, TeslimAlan, ServiseAl, BakimAy, BakimYil, KayitTarihi)
  SELECT 0, 'A', e.EmirID, e.TesisID, IF(p_fisno IN ('-1', ''), yeni_fisno(), p_fisno), DATE(p_bitis), TIME(p_bitis), p_baslama,
    p_bitis, e.PerID, p_sonucid, p_sonucack, e.EmirAciklama, p_gorus, p_teslim, p_serviseal, 0, 0, NOW()
  FROM emir e WHERE e.EmirID = p_emir AND e.EmirTip = 'A';
  IF ROW_COUNT() = 0 THEN RETURN 0; END IF;
  SET v_id = LAST_INSERT_ID();
  CALL emir_kapat('A', p_emir, v_id);
  CALL servise_al((SELECT TesisID FROM emir WHERE EmirID = p_emir), p_serviseal);
  RETURN v_id;
END$$
-- work order done: links it to the visit's slip (p_arzbkm), or writes its own slip (2147483647 / 0)
CREATE FUNCTION mbl64_gonder_ikazemir(p_kod TEXT, p_parcali TEXT, p_emir TEXT, p_tesis TEXT, p_tarih TEXT, p_arzbkm TEXT,
    p_aciklama TEXT, p_per TEXT, p_13 TEXT, p_baslama TEXT, p_bitis TEXT, p_sonucid TEXT, p_sonuc TEXT, p_gorus TEXT,
    p_serviseal TEXT) RETURNS INT
BEGIN
  DECLARE v_id INT DEFAULT p_arzbkm;
  IF v_id IN (0, 2147483647) OR NOT EXISTS (SELECT 1 FROM arzbkm WHERE ArzBkmID = v_id) THEN
    INSERT INTO arzbkm (Tip, EmirTip, EmirID, TesisID, FisNo, Tarih, Saat, Baslama, Bitis, PerID, SonucID, SonucAck, EmirAck,
      PersonelGorus, ServiseAl, KayitTarihi)
    SELECT 2, 'I', e.EmirID, p_tesis, yeni_fisno(), DATE(p_tarih), TIME(p_tarih), NULLIF(p_baslama, ''), NULLIF(p_bitis, ''), p_per,
      p_sonucid, p_sonuc, IF(p_aciklama = '', e.EmirAciklama, p_aciklama), p_gorus, p_serviseal, NOW()
    FROM emir e WHERE e.EmirID = p_emir AND e.EmirTip = 'I';
    IF ROW_COUNT() = 0 THEN RETURN 0; END IF;
    SET v_id = LAST_INSERT_ID();
  END IF;
  CALL emir_kapat('I', p_emir, v_id);
  CALL servise_al(p_tesis, p_serviseal);
  RETURN v_id;
END$$
CREATE FUNCTION mbl64_gonder_arzbkm_detay_stok(p_kod TEXT, p_arzbkm TEXT, p_tesis TEXT, p_tarih TEXT, p_stok TEXT, p_stokkod TEXT,
    p_stokad TEXT, p_birim TEXT, p_9 TEXT, p_serino TEXT, p_yer TEXT, p_fiyattipi TEXT, p_garanti TEXT, p_fiyat TEXT, p_doviz TEXT,
    p_adet TEXT, p_kdv TEXT) RETURNS INT
BEGIN
  INSERT INTO arzbkm_detay (ArzBkmID, TesisID, Tarih, KayitTipi, StokID, StokKod, StokAd, Birim, SeriNo, TakilanYer, FiyatTipi,
    Garanti, BirimFiyat, DovizTipi, Adet, Kdv)
  VALUES (p_arzbkm, p_tesis, p_tarih, 1, p_stok, p_stokkod, p_stokad, p_birim, p_serino, p_yer, p_fiyattipi, p_garanti, p_fiyat,
    p_doviz, p_adet, p_kdv);
  RETURN LAST_INSERT_ID();
END$$
CREATE FUNCTION mbl64_gonder_arzbkm_detay_parcasizmudahale(p_kod TEXT, p_tesis TEXT, p_arzbkm TEXT, p_mudahale TEXT, p_ack TEXT,
    p_yer TEXT) RETURNS INT
BEGIN
  INSERT INTO arzbkm_detay (ArzBkmID, TesisID, Tarih, KayitTipi, MudahaleID, StokAd, TakilanYer)
  VALUES (p_arzbkm, p_tesis, NOW(), 2, p_mudahale, p_ack, p_yer);
  RETURN LAST_INSERT_ID();
END$$
CREATE FUNCTION mbl64_gonder_bakimkriter_kontrol(p_kod TEXT, p_arzbkm TEXT, p_tesis TEXT, p_kriter TEXT, p_kat TEXT, p_yil TEXT,
    p_ay TEXT, p_sonuc TEXT, p_diger TEXT, p_ilk TEXT, p_sebepler TEXT, p_sebepack TEXT) RETURNS INT
BEGIN
  INSERT INTO bakimkriter_kontrol (ArzBkmID, TesisID, KriterID, Kat, Yil, Ay, Sonuc, Diger, IlkArzBkmID, SebepIdList, SebepAckList)
  VALUES (p_arzbkm, p_tesis, p_kriter, p_kat, p_yil, p_ay, p_sonuc, p_diger, p_ilk, p_sebepler, p_sebepack);
  SET @tsr = LAST_INSERT_ID();
  CALL kontrol_yaz(606, @tsr, 1, NULL);
  RETURN @tsr;
END$$
-- IslemTip 0 received, 1 seen, 2 started, 3 paused, 4 group barcode, 5 finished, 6 reassigned
CREATE PROCEDURE mbl64_gonder_arzbkm_islemsure_ekle(p_kod TEXT, p_arzbkm TEXT, p_cihaz TEXT, p_tesis TEXT, p_per TEXT, p_yeniper TEXT,
    p_baslama TEXT, p_bitis TEXT, p_baslamabarkod TEXT, p_kapatbarkod TEXT, p_islemtip TEXT, p_emirtip TEXT, p_emir TEXT, p_barkodtipi TEXT)
  INSERT INTO arzbkm_islemsure (ArzBkmID, CihazID, TesisID, PerID, YeniPerID, Baslama, Bitis, BaslamaBarkodID, KapatBarkodID,
    IslemTip, EmirTip, EmirID, BarkodTipi)
  VALUES (p_arzbkm, p_cihaz, p_tesis, p_per, p_yeniper, NULLIF(p_baslama, ''), NULLIF(p_bitis, ''), p_baslamabarkod, p_kapatbarkod,
    p_islemtip, p_emirtip, p_emir, p_barkodtipi)$$
CREATE PROCEDURE mbl64_islemsure_setarzbkmid(p_kod TEXT, p_emir TEXT, p_tip TEXT, p_arzbkm TEXT)
  UPDATE arzbkm_islemsure SET ArzBkmID = p_arzbkm WHERE EmirID = p_emir AND EmirTip = p_tip AND ArzBkmID = 0$$
-- time records that arrive after the slip get its id
CREATE PROCEDURE mbl64_islemsure_setarzbkmid_kontrol(p_kod TEXT, p_emir TEXT, p_tip TEXT)
  UPDATE arzbkm_islemsure s JOIN emir e ON e.EmirID = s.EmirID AND e.EmirTip = s.EmirTip
  SET s.ArzBkmID = e.ArzBkmID WHERE s.EmirID = p_emir AND s.EmirTip = p_tip AND s.ArzBkmID = 0 AND e.ArzBkmID > 0$$
CREATE PROCEDURE mbl7020_gonder_arzbkm_personel(p_kod TEXT, p_emirtip TEXT, p_arzbkm TEXT, p_per TEXT, p_baslama TEXT, p_bitis TEXT)
  INSERT INTO arzbkm_personel (EmirTipID, ArzBkmID, PerID, Baslama, Bitis)
  VALUES (p_emirtip, p_arzbkm, p_per, NULLIF(p_baslama, 'null'), NULLIF(NULLIF(p_bitis, 'null'), ''))$$
-- queues the "service started" SMS to the customer's contact (1 fault: order id, 2 maintenance: site id)
CREATE PROCEDURE arzbkm_baslama_sms(p_tip TEXT, p_id TEXT, p_ay TEXT)
  INSERT INTO sms_kuyruk (Telefon, Mesaj, EmirTip, KayitID, Tarih)
  SELECT c.YCep, CONCAT(t.TesisAdi, IF(p_tip = '1', ' arıza', ' bakım'), ' çalışmasına başlanmıştır.'), p_tip, p_id, NOW()
  FROM tesis t JOIN cari c ON c.CariID = t.CariID
  WHERE t.TesisID = IF(p_tip = '1', (SELECT TesisID FROM emir WHERE EmirID = p_id), p_id)$$
CREATE PROCEDURE mbl716_gonder_tesis(p_kod TEXT, p_tesis TEXT, p_tip TEXT, p_ce TEXT, p_serino TEXT, p_durak TEXT, p_daire TEXT,
    p_kapasite TEXT, p_hiz TEXT, p_standart TEXT, p_sinif TEXT, p_tesiskodu TEXT, p_marka TEXT, p_kimlik TEXT)
BEGIN
  UPDATE tesis SET TipID = p_tip, CE = p_ce, SeriNo = p_serino, Durak = p_durak, Daire = p_daire, Kapasite = p_kapasite, Hiz = p_hiz,
    Standart = p_standart, Sinif = p_sinif, TesisKodu = p_tesiskodu, MarkaID = p_marka, KimlikNo = p_kimlik WHERE TesisID = p_tesis;
  CALL kontrol_yaz(201, p_tesis, 2, NULL);
END$$
CREATE PROCEDURE mbl64_gonder_tesis_ozellik_detay(p_kod TEXT, p_detay TEXT, p_tesis TEXT, p_kriter TEXT, p_marka TEXT, p_model TEXT,
    p_deger TEXT, p_serino TEXT, p_sertifika TEXT, p_izleme TEXT)
  IF p_detay > 0 THEN
    UPDATE tesis_ozellik_detay SET TesisID = p_tesis, KriterID = p_kriter, MarkaID = p_marka, ModelID = p_model, Detay = p_deger,
      SeriNo = p_serino, SertifikaNo = p_sertifika, IzlemeNo = p_izleme WHERE DetayID = p_detay;
  ELSE
    INSERT INTO tesis_ozellik_detay (TesisID, KriterID, MarkaID, ModelID, Detay, SeriNo, SertifikaNo, IzlemeNo)
    VALUES (p_tesis, p_kriter, p_marka, p_model, p_deger, p_serino, p_sertifika, p_izleme);
  END IF$$
-- site position, by site id or (id 0) by project code
CREATE PROCEDURE mbl713_gonder_tesiskoordinat(p_kod TEXT, p_cihaz TEXT, p_tesis TEXT, p_proje TEXT, p_boylam TEXT, p_enlem TEXT,
    p_dogruluk TEXT)
BEGIN
  DECLARE v_tesis INT;
  SELECT TesisID INTO v_tesis FROM tesis WHERE IF(p_tesis > 0, TesisID = p_tesis, ProjeKodu = p_proje) LIMIT 1;
  UPDATE tesis SET Longitude = p_boylam, Latitude = p_enlem, KonumDogruluk = p_dogruluk WHERE TesisID = v_tesis;
  IF v_tesis IS NOT NULL THEN CALL kontrol_yaz(201, v_tesis, 2, NULL); END IF;
END$$
CREATE PROCEDURE mbl64_gonder_cari(p_kod TEXT, p_cari TEXT, p_yetkili TEXT, p_unvan TEXT, p_departman TEXT, p_kat TEXT, p_daire TEXT,
    p_telefon TEXT, p_cep TEXT, p_faks TEXT, p_eposta TEXT)
BEGIN
  UPDATE cari SET Yetkili = p_yetkili, YUnvan = p_unvan, YDepartman = p_departman, YKat = p_kat, YDaire = p_daire,
    YTelefon = p_telefon, YCep = p_cep, YFaks = p_faks, YEposta = p_eposta WHERE CariID = p_cari;
  CALL kontrol_yaz(101, p_cari, 2, NULL);
END$$
CREATE FUNCTION mbl64_gonder_personel_gps(p_kod TEXT, p_cihaz TEXT, p_per TEXT, p_tarih TEXT, p_boylam TEXT, p_enlem TEXT,
    p_dogruluk TEXT, p_yukseklik TEXT, p_hiz TEXT) RETURNS INT
BEGIN
  INSERT INTO personel_gps (CihazID, PerID, Tarih, Boylam, Enlem, Dogruluk, Yukseklik, Hiz)
  VALUES (p_cihaz, p_per, p_tarih, p_boylam, p_enlem, p_dogruluk, p_yukseklik, p_hiz);
  RETURN LAST_INSERT_ID();
END$$
-- sync acknowledgement: the change and any earlier one for the same record count as delivered
CREATE FUNCTION mbl64_gonder_mobil_kontrol(p_kod TEXT, p_cihaz TEXT, p_islem TEXT, p_state TEXT, p_kayit TEXT, p_kontrol TEXT,
    p_hata TEXT) RETURNS INT
BEGIN
  UPDATE mobil_kontrol SET Durum = 1, Hata = p_hata WHERE CihazID = p_cihaz AND IslemKodu = p_islem AND KayitID = p_kayit
    AND KontrolID <= p_kontrol AND Durum = 0;
  RETURN ROW_COUNT();
END$$
-- uploaded files get the slip of their order
CREATE PROCEDURE mbl910_caridosya_setid(p_kod TEXT)
  UPDATE cari_dosya d JOIN emir e ON e.EmirID = d.KayitID SET d.ArzBkmID = e.ArzBkmID WHERE d.ArzBkmID = 0 AND e.ArzBkmID > 0$$
DELIMITER ;

-- ===================== seed =====================
INSERT INTO ashizmet.sirket VALUES ('demofirma', 'Demo Asansör Hizmetleri Ltd. Şti.', 'Atatürk Cad. No:10 Kadıköy/İstanbul', '0216 555 00 00');
-- the one registered device; any other device id gets no row (no staff id)
INSERT INTO ashizmet.cihaz (CihazID, Sirket, PerID, TesisBarkodTip, BarkodGrup, MobilKontrol) VALUES ('robocihaz01', 'demofirma', 11, 0, '', 'MK-7F3A9C21');
-- KNMMETRE, KNMDAKIKA, KNM_YRC and FISNO are indexes into the app's value lists
INSERT INTO ashizmet.personel_yetki (Sirket, PerID, TanimKod, Durum) VALUES
  ('demofirma', 11, 'BRKD_OKU', '1'), ('demofirma', 11, 'PLNTARIH', '7'), ('demofirma', 11, 'BFIYGOR', '1'),
  ('demofirma', 11, 'BFIYDEG', '1'), ('demofirma', 11, 'KDVDH', '1'), ('demofirma', 11, 'EMRPERDEG', '1'),
  ('demofirma', 11, 'BKMTARIH', '0'), ('demofirma', 11, 'FTRKES', '1'), ('demofirma', 11, 'CRBALIST', '1'),
  ('demofirma', 11, 'CREKST', '1'), ('demofirma', 11, 'THSYAP', '1'), ('demofirma', 11, 'THSOTO', '1'),
  ('demofirma', 11, 'PMUD_KNT', '0'), ('demofirma', 11, 'KNM_YRC', '0'), ('demofirma', 11, 'FISNO', '0'),
  ('demofirma', 11, 'SY_PTLP', '0'), ('demofirma', 11, 'KNMMETRE', '3'), ('demofirma', 11, 'KNMDAKIKA', '2'),
  ('demofirma', 11, 'KNMTKP', '1');

SET @ay = MONTH(CURDATE()), @yil = YEAR(CURDATE()), @once = CURDATE() - INTERVAL 30 DAY;
INSERT INTO personel (PerID, AdiSoyadi, Telefon) VALUES (11, 'Ahmet Yılmaz', '0532 100 11 11'), (12, 'Mehmet Demir', '0532 100 12 12'),
  (13, 'Ayşe Kaya', '0216 555 00 01');
INSERT INTO asansortip VALUES (1, 'İnsan Asansörü'), (2, 'Yük Asansörü'), (3, 'Hidrolik Asansör');
-- KodTipi 1 lift brand, 2 class, 3 standard
INSERT INTO kodlar VALUES (1, 1, 0, 'Otis'), (2, 1, 0, 'Schindler'), (3, 1, 0, 'Yerli Montaj'), (11, 2, 0, 'Sınıf I'),
  (12, 2, 0, 'Sınıf II'), (21, 3, 0, 'TS EN 81-20'), (22, 3, 0, 'TS EN 81-1');
INSERT INTO cari (CariID, CariUnvan, Adres, Yetkili, YUnvan, YDepartman, YKat, YDaire, YTelefon, YCep, YFaks, YEposta, MobilFatura,
  EFatura, RiskLimit1, RiskLimit2) VALUES
  (101, 'Gül Apartmanı Yönetimi', 'Gül Sok. No:5 Kadıköy/İstanbul', 'Ali Veli', 'Yönetici', 'Yönetim', '1', '2', '0216 444 22 33',
   '0532 111 22 33', '', 'yonetim@gulapt.example', 0, 0, 5000, 10000),
  (102, 'Deniz Plaza İşletmesi AŞ', 'Deniz Cad. No:20 Ataşehir/İstanbul', 'Selin Ak', 'Teknik Müdür', 'Teknik', '0', '', '0216 333 44 55',
   '0533 222 33 44', '0216 333 44 56', 'teknik@denizplaza.example', 0, 1, 20000, 50000);
INSERT INTO tesis (TesisID, CariID, TesisAdi, Bolge, Adres, KimlikNo, TesisKodu, CE, SeriNo, Kapasite, Hiz, Durak, Daire, DurakList,
  TipID, Sinif, Standart, MarkaID, FiyatTipi, Latitude, Longitude, GarantiTarih, ProjeKodu, DurumServisDisi) VALUES
  (201, 101, 'Gül Apartmanı A Blok', 'Kadıköy', 'Gül Sok. No:5/A Kadıköy/İstanbul', '34-KDK-0201', 'GUL-A', '1', 'ASN-2019-0201',
   '630', '1.0', 6, '12', '-1|0|1|2|3|4', 1, '11', 'TS EN 81-20', '1', 0, 40.990100, 29.029000, CURDATE() + INTERVAL 200 DAY, 'PRJ-0201', 0),
  (202, 101, 'Gül Apartmanı B Blok', 'Kadıköy', 'Gül Sok. No:5/B Kadıköy/İstanbul', '34-KDK-0202', 'GUL-B', '1', 'ASN-2019-0202',
   '480', '1.0', 5, '10', '0|1|2|3|4', 1, '11', 'TS EN 81-20', '3', 0, 0, 0, CURDATE() - INTERVAL 100 DAY, 'PRJ-0202', 0),
  (203, 102, 'Deniz Plaza Yük Asansörü', 'Ataşehir', 'Deniz Cad. No:20 Ataşehir/İstanbul', '34-ATS-0203', 'DNZ-Y', '1', 'ASN-2015-0203',
   '2000', '0.5', 4, '', '-2|-1|0|1', 2, '12', 'TS EN 81-1', '2', 1, 40.992300, 29.124500, NULL, 'PRJ-0203', 3);
-- BarkodTipi 0 site, 1 cabin/landing doors (Ü), 2 shaft (K), 3 machine room (M)
INSERT INTO tesis_barkod (TesisID, BarkodTipi, BarkodNo) VALUES (201, 0, 'TSB-201'), (201, 1, 'TSB-201-U'), (201, 2, 'TSB-201-K'),
  (201, 3, 'TSB-201-M'), (202, 0, 'TSB-202'), (202, 1, 'TSB-202-U'), (202, 2, 'TSB-202-K'), (202, 3, 'TSB-202-M'), (203, 0, 'TSB-203');
INSERT INTO dp_stok VALUES (5001, 'ASN-001', 'Kapı kontağı', 'Wittur', 'K-12', 150, 140, 130, 20, 1, 'Adet', 1, 'TL'),
  (5002, 'ASN-002', 'Kabin lambası (LED)', 'Philips', 'LED-8W', 45, 42, 40, 20, 1, 'Adet', 1, 'TL'),
  (5003, 'ASN-003', 'Fren balatası', 'Ziehl', 'FB-200', 850, 800, 780, 20, 3, 'Takım', 1, 'TL'),
  (5004, 'ASN-004', 'Makine yağı', 'Shell', 'Omala 320', 320, 300, 290, 20, 2, 'Litre', 1, 'TL'),
  (5005, 'ASN-005', 'Kumanda kartı', 'Arkel', 'Arcode', 1200, 1150, 1100, 20, 1, 'Adet', 1, 'TL');
-- Tipi 0 visit results, 1 interventions without parts
INSERT INTO sonuc VALUES (1, 0, 'Arıza giderildi', 1, 0), (2, 0, 'Parça bekleniyor', 0, 0), (3, 0, 'Bakım yapıldı', 1, 0),
  (4, 0, 'Yetkili yerinde yok', 0, 0), (21, 1, 'Kapı ayarı yapıldı', 0, 1), (22, 1, 'Yağlama yapıldı', 0, 0),
  (23, 1, 'Kumanda resetlendi', 0, 0);
INSERT INTO bakimkriter_grup VALUES (1, 'Kabin ve Durak Kapıları', 1, 1), (2, 'Kuyu ve Kuyu Dibi', 0, 2), (3, 'Makine Dairesi', 0, 3);
INSERT INTO bakimkriter_kriter VALUES (1001, 1, 'Kat kapısı kilitleri ve kontakları', 1, 'Ü', 1, 1),
  (1002, 1, 'Kabin aydınlatması ve acil aydınlatma', 1, 'Ü', 3, 2), (1003, 1, 'Alarm butonu ve iletişim', 1, 'Ü', 1, 3),
  (1004, 3, 'Kuyu dibi temizliği', 2, 'K', 3, 1), (1005, 1, 'Tampon ve kuyu dibi şalteri', 2, 'K', 2, 2),
  (1006, 1, 'Fren balatası kontrolü', 3, 'M', 1, 1), (1007, 1, 'Makine yağ seviyesi', 3, 'M', 2, 2),
  (1008, 6, 'Regülatör halatı', 3, 'M', 2, 3);
INSERT INTO bakimkriter_tip (AsansorTipi, KriterID) SELECT 1, KriterID FROM bakimkriter_kriter;
INSERT INTO bakimkriter_tip (AsansorTipi, KriterID) VALUES (2, 1001), (2, 1002), (2, 1005), (2, 1006), (2, 1007),
  (3, 1001), (3, 1002), (3, 1003), (3, 1004), (3, 1007);
INSERT INTO bakimkriter_sebep VALUES (1, 'Kontak arızalı', 1001), (2, 'Kilit ayarsız', 1001), (3, 'Lamba yanmıyor', 1002),
  (4, 'Acil aydınlatma aküsü zayıf', 1002), (5, 'Diğer', 1002), (6, 'Balata aşınmış', 1006), (7, 'Yağ eksik', 1007), (8, 'Yağ kirli', 1007);
INSERT INTO tesis_ozellik_kriter VALUES (1, 1, 'Makine Dairesi', 'Motor', '5.5 kW|7.5 kW|11 kW', 1, 1, 0),
  (2, 2, 'Elektrik', 'Kumanda Panosu', '', 1, 2, 0), (3, 3, 'Kabin', 'Kabin Kapısı', 'Otomatik|Yarı otomatik', 0, 3, 0),
  (4, 1, 'Makine Dairesi', 'Hidrolik Pompa', '', 1, 4, 3);
INSERT INTO tesis_ozellik_marka VALUES (1, 'Ziehl-Abegg', 1), (2, 'Arkel', 2), (3, 'Wittur', 3), (4, 'Montanari', 1);
INSERT INTO tesis_ozellik_model VALUES (1, 'ZAtop SM160', 1), (2, 'Arcode', 2), (3, 'Hydra Plus', 3), (4, 'MGV25', 4);
INSERT INTO tesis_ozellik_detay (TesisID, KriterID, MarkaID, ModelID, Detay, SeriNo, SertifikaNo, IzlemeNo) VALUES
  (201, 1, '1', 1, '7.5 kW', 'ZA-778812', 'CE-0201-M', 'IZ-0201'), (201, 3, '3', 3, 'Otomatik', 'WT-5521', '', '');
-- orders: 7001-7005 and 7009 open for technician 11, 7006 open for 12, 7007/7008 done
INSERT INTO emir (EmirID, EmirTip, TesisID, PerID, EmirAciklama, PlanTarih, BakimAyi, BakimYili, Arayan, Telefon, KayitAlan, KayitTarihi,
  IsEmirTip, SyRevID, NbKodu, Durum, ArzBkmID) VALUES
  (7001, 'A', 201, 11, 'Asansör 3. katta durdu, kapı açılmıyor', CURDATE(), @ay, @yil, 'Ali Veli', '0532 111 22 33', 13, NOW(), 0, 0, '', 0, 0),
  (7002, 'A', 202, 11, 'ACİL KURTARMA - kabinde mahsur kalan yolcu var', CURDATE(), @ay, @yil, 'Zeynep Ak', '0535 999 88 77', 13, NOW(), 0, 0, '', 0, 0),
  (7003, 'B', 201, 11, 'Aylık periyodik bakım', CURDATE(), @ay, @yil, '', '', 13, NOW(), 0, 0, '', 0, 0),
  (7004, 'B', 202, 11, 'Aylık periyodik bakım', CURDATE(), @ay, @yil, '', '', 13, NOW(), 0, 0, '', 0, 0),
  (7005, 'I', 203, 11, 'Kapı kontağı değişimi yapılacak', CURDATE(), @ay, @yil, 'Selin Ak', '0533 222 33 44', 13, NOW(), 1, 0, 'NB-01', 0, 0),
  (7006, 'A', 203, 12, 'Kabin sarsıntılı çalışıyor', CURDATE(), @ay, @yil, 'Selin Ak', '0533 222 33 44', 13, NOW(), 0, 0, '', 0, 0),
  (7007, 'B', 201, 11, 'Aylık periyodik bakım', @once, MONTH(@once), YEAR(@once), '', '', 13, @once, 0, 0, '', 1, 9001),
  (7008, 'A', 201, 11, 'Kapı açılmıyor', CURDATE() - INTERVAL 10 DAY, MONTH(CURDATE() - INTERVAL 10 DAY), YEAR(CURDATE() - INTERVAL 10 DAY),
   'Ali Veli', '0532 111 22 33', 13, CURDATE() - INTERVAL 10 DAY, 0, 0, '', 1, 9002),
  (7009, 'I', 202, 11, 'Montaj: kumanda kartı değişimi', CURDATE(), @ay, @yil, '', '', 13, NOW(), 3, 1, '', 0, 0);
INSERT INTO sy_revdetay VALUES (1, 1, 5005, 'Kumanda kartı', 1), (2, 1, 5001, 'Kapı kontağı', 2);
INSERT INTO arzbkm (ArzBkmID, Tip, EmirTip, EmirID, TesisID, FisNo, Tarih, Saat, Baslama, Bitis, PerID, SonucID, SonucAck, EmirAck,
  PersonelGorus, TeslimAlan, ServiseAl, BakimAy, BakimYil, KayitTarihi) VALUES
  (9001, 1, 'B', 7007, 201, '1001', @once, '10:15', @once + INTERVAL 10 HOUR, @once + INTERVAL 11 HOUR, 11, 3,
   'Bakım yapıldı. Kapı kontağı değiştirildi.', 'Aylık periyodik bakım', 'Kabin lambası değiştirilmeli.', 'Ali Veli', 0,
   MONTH(@once), YEAR(@once), @once),
  (9002, 0, 'A', 7008, 201, '1002', CURDATE() - INTERVAL 10 DAY, '14:40', NULL, NULL, 11, 1, 'Kabin lambası değiştirildi, kapı ayarı yapıldı.',
   'Kapı açılmıyor', '', 'Ali Veli', 0, 0, 0, CURDATE() - INTERVAL 10 DAY);
INSERT INTO fatura VALUES (1, 101, 'MBL', '000001', @once + INTERVAL 5 DAY, 320, 64, 384);
-- AbDetayId 1 and 2 are billable for customer 101, 4 is invoiced
INSERT INTO arzbkm_detay (ArzBkmID, TesisID, Tarih, KayitTipi, StokID, StokKod, StokAd, Birim, TakilanYer, BirimFiyat, Adet, Kdv,
  MudahaleID, FaturaId) VALUES
  (9001, 201, @once, 1, 5001, 'ASN-001', 'Kapı kontağı', 'Adet', '2. kat', 150, 2, 20, 0, 0),
  (9002, 201, CURDATE() - INTERVAL 10 DAY, 1, 5002, 'ASN-002', 'Kabin lambası (LED)', 'Adet', 'Kabin', 45, 1, 20, 0, 0),
  (9002, 201, CURDATE() - INTERVAL 10 DAY, 2, 0, '', 'Kapı ayarı yapıldı', '', '3. kat', 0, 0, 0, 21, 0),
  (9001, 201, @once, 1, 5004, 'ASN-004', 'Makine yağı', 'Litre', 'Makine', 320, 1, 20, 0, 1);
INSERT INTO cari_hareket (CariId, MakbuzNo, Tarih, KayitTipi, Borc, Alacak, PerID, Tahsildar, Aciklama, CihazID, FaturaId) VALUES
  (101, '', CURDATE() - INTERVAL 60 DAY, 3, 1500, 0, 13, 'Ayşe Kaya', 'Yıllık bakım sözleşmesi bedeli', '', 0),
  (101, 'MBL000001', @once + INTERVAL 5 DAY, 1, 384, 0, 0, '', 'MBL000001 Nolu Fatura', '', 1),
  (101, 'M-1001', CURDATE() - INTERVAL 20 DAY, 2, 0, 200, 11, 'Ahmet Yılmaz', 'M-1001 Nolu Tahsilat Makbuzu ile + nakit', 'robocihaz01', 0),
  (102, '', CURDATE() - INTERVAL 40 DAY, 3, 4000, 0, 13, 'Ayşe Kaya', 'Bakım sözleşmesi', '', 0),
  (102, 'M-1002', CURDATE() - INTERVAL 15 DAY, 2, 0, 1000, 11, 'Ahmet Yılmaz', 'M-1002 Nolu Tahsilat Makbuzu ile + havale', 'robocihaz01', 0);
-- reserved for the customer tests (src/test/java/com/valtevel/ashizmet/cari): customer 103's debt and payment even
-- out (zero balance).
INSERT INTO cari (CariID, CariUnvan, Adres) VALUES (103, 'Lale Sitesi Yönetimi', 'Lale Sok. No:3 Üsküdar/İstanbul');
INSERT INTO cari_hareket (CariId, MakbuzNo, Tarih, KayitTipi, Borc, Alacak, PerID, Tahsildar, Aciklama, CihazID) VALUES
  (103, '', CURDATE() - INTERVAL 30 DAY, 3, 750, 0, 13, 'Ayşe Kaya', 'Bakım bedeli', ''),
  (103, 'M-1003', CURDATE() - INTERVAL 25 DAY, 2, 0, 750, 11, 'Ahmet Yılmaz', 'M-1003 Nolu Tahsilat Makbuzu ile + nakit', 'robocihaz01');
INSERT INTO bakimkriter_kontrol (ArzBkmID, TesisID, KriterID, Kat, Yil, Ay, Sonuc, Diger, IlkArzBkmID, SebepIdList, SebepAckList) VALUES
  (9001, 201, 1002, 0, YEAR(@once), MONTH(@once), 1, '', 9001, '3', 'Lamba yanmıyor');
-- waiting for the device at its first sync: its open orders and a new stock item
INSERT INTO mobil_kontrol (CihazID, IslemKodu, KayitID, KayitState, Tarih)
  SELECT c.CihazID, emir_kodu(e.EmirTip), e.EmirID, 1, NOW() FROM emir e JOIN ashizmet.cihaz c ON c.Sirket = DATABASE() AND c.PerID = e.PerID
  WHERE e.Durum = 0 ORDER BY e.EmirID;
CALL kontrol_yaz(401, 5005, 1, NULL);
-- reserved for the maintenance checklist tests (src/test/java/com/valtevel/ashizmet/bakim): technician 14 (no staff row, no
-- device), sites 260/261; 7260 is finished by a test, 7261/7262 are only read. 261 has group barcodes and an open finding
-- on floor 3 (label "2"), first seen on slip 9951.
INSERT INTO tesis (TesisID, CariID, TesisAdi, Bolge, Adres, Durak, DurakList, TipID, Latitude, Longitude) VALUES
  (260, 101, 'Lale Sitesi A Blok', 'Üsküdar', 'Lale Sok. No:3/A Üsküdar/İstanbul', 4, '', 1, 41.020100, 29.015000),
  (261, 101, 'Lale Sitesi B Blok', 'Üsküdar', 'Lale Sok. No:3/B Üsküdar/İstanbul', 4, '0|1|2|3', 1, 41.020300, 29.015200);
INSERT INTO tesis_barkod (TesisID, BarkodTipi, BarkodNo) VALUES (260, 0, 'TSB-260'), (261, 0, 'TSB-261'), (261, 1, 'TSB-261-U'),
  (261, 2, 'TSB-261-K'), (261, 3, 'TSB-261-M');
INSERT INTO emir (EmirID, EmirTip, TesisID, PerID, EmirAciklama, PlanTarih, BakimAyi, BakimYili, KayitAlan, KayitTarihi) VALUES
  (7260, 'B', 260, 14, 'Aylık periyodik bakım', CURDATE(), @ay, @yil, 13, NOW()),
  (7261, 'B', 261, 14, 'Aylık periyodik bakım', CURDATE(), @ay, @yil, 13, NOW()),
  (7262, 'A', 261, 14, 'Kabin kapısı geç kapanıyor', CURDATE(), @ay, @yil, 13, NOW());
INSERT INTO bakimkriter_kontrol (ArzBkmID, TesisID, KriterID, Kat, Yil, Ay, Sonuc, Diger, IlkArzBkmID, SebepIdList, SebepAckList) VALUES
  (0, 261, 1001, 3, YEAR(@once), MONTH(@once), 1, '', 9951, '1', 'Kontak arızalı');
-- reserved for the work-order tests (src/test/java/com/valtevel/ashizmet/emir): technician 13 (no device), site 270;
-- 7270 is finished and sent by a test, 7271 is reassigned to 12 by a test.
INSERT INTO tesis (TesisID, CariID, TesisAdi, Bolge, Adres, Durak, DurakList, TipID, Latitude, Longitude) VALUES
  (270, 101, 'Papatya Apartmanı', 'Üsküdar', 'Papatya Sok. No:7 Üsküdar/İstanbul', 4, '0|1|2|3', 1, 41.025000, 29.020000);
INSERT INTO tesis_barkod (BarkodID, TesisID, BarkodTipi, BarkodNo) VALUES (270, 270, 0, 'TSB-270');
INSERT INTO emir (EmirID, EmirTip, TesisID, PerID, EmirAciklama, PlanTarih, BakimAyi, BakimYili, KayitAlan, KayitTarihi) VALUES
  (7270, 'B', 270, 13, 'Aylık periyodik bakım', CURDATE(), @ay, @yil, 13, NOW()),
  (7271, 'I', 270, 13, 'Kabin aydınlatması yenilenecek', CURDATE(), @ay, @yil, 13, NOW());
-- reserved for the visit tests (src/test/java/com/valtevel/ashizmet/ziyaret): technician 15 (no staff row, no device),
-- site 280 (price type 2); fault 7280 is finished and sent by a test; site 281 never gets a slip.
INSERT INTO tesis (TesisID, CariID, TesisAdi, Bolge, Adres, Durak, DurakList, TipID, FiyatTipi) VALUES
  (280, 102, 'Menekşe Apartmanı', 'Ataşehir', 'Menekşe Sok. No:9 Ataşehir/İstanbul', 5, '0|1|2|3|4', 1, 2),
  (281, 102, 'Menekşe Apartmanı Yeni Blok', 'Ataşehir', 'Menekşe Sok. No:11 Ataşehir/İstanbul', 3, '0|1|2', 1, 0);
INSERT INTO emir (EmirID, EmirTip, TesisID, PerID, EmirAciklama, PlanTarih, BakimAyi, BakimYili, KayitAlan, KayitTarihi) VALUES
  (7280, 'A', 280, 15, 'Kabin lambası yanmıyor', CURDATE(), @ay, @yil, 13, NOW());
-- reserved for the start-screen tests (src/test/java/com/valtevel/ashizmet/start): device robocihaz-sifirla (not active,
-- no staff id); a test sends its location state (KonumDurum) through a pending batch.
INSERT INTO ashizmet.cihaz (CihazID, Sirket, PerID, Aktif) VALUES ('robocihaz-sifirla', 'demofirma', 0, 0);
-- reserved for the sync test (src/test/java/com/valtevel/ashizmet/clss/OtomatikIslerTest): fault 7290 of technician 11
-- at site 201 is added with its change-log entry by the test and removed afterwards.
