<?php
// Stand-in for the company's AsHizmet web server (router for PHP's built-in server, started by
// start.sh). Paths the app uses: /ashizmet/execsql/ and /ashizmet/mobilyetkiver/ (run the posted
// SQL), /ashizmet/jsonal/ (sync download from the change log), /ashizmet/jsongonder/ (queued
// batches), /ashizmet/resimekle/ (file upload), /ashizmet/yazici.php (printer text).
// Every answer comes from the MariaDB schemas in ashizmet.sql; errors are "Hata: ..." with HTTP 200.

mysqli_report(MYSQLI_REPORT_ERROR | MYSQLI_REPORT_STRICT);
$yol = rtrim(parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH), '/');
try {
	$db = new mysqli('localhost', 'ashizmet', 'ashizmet', 'ashizmet', 0, '/run/mysqld/mysqld.sock');
	$db->set_charset('utf8mb4');
	if ($yol == '/ashizmet/execsql' || $yol == '/ashizmet/mobilyetkiver') {
		echo isset($_REQUEST['SQL']) ? sqlCevap($db, $_REQUEST['SQL']) : syTalep($db);
	} elseif ($yol == '/ashizmet/jsonal') {
		echo jsonAl($db, $_REQUEST['serino'] ?? '', $_REQUEST['islem'] ?? '', $_REQUEST['perid'] ?? '');
	} elseif ($yol == '/ashizmet/jsongonder') {
		echo jsonGonder($db, json_decode($_REQUEST['json'] ?? '', true));
	} elseif ($yol == '/ashizmet/resimekle') {
		resimEkle($db);
	} elseif ($yol == '/ashizmet/yazici.php') {
		header('Content-Type: text/plain; charset=us-ascii');
		echo yazici($db, $_REQUEST['SeriNo'] ?? '', $_REQUEST['Rapor'] ?? '', $_REQUEST['KayitId'] ?? '', (int)($_REQUEST['Kopya'] ?? 1));
	} else {
		http_response_code(404);
		echo 'Hata: ' . $yol . ' yok';
	}
} catch (Throwable $e) {
	if ($yol == '/ashizmet/resimekle') http_response_code(500);
	echo $yol == '/ashizmet/resimekle' ? json_encode(['message' => 'Hata: ' . $e->getMessage(), 'id' => -1]) : 'Hata: ' . $e->getMessage();
}

// Runs one statement; the rows of its first result set, values as strings (NULL as ""), or null.
function calistir($db, $sql) {
	$db->real_query(rtrim(trim($sql), "; \t\r\n"));
	$satirlar = null;
	do {
		if ($r = $db->store_result()) {
			if ($satirlar === null) $satirlar = array_map(fn($s) => array_map(fn($d) => $d ?? '', $s), $r->fetch_all(MYSQLI_ASSOC));
			$r->free();
		}
	} while ($db->more_results() && $db->next_result());
	return $satirlar;
}

// "SELECT f(...) AS id" answers "ok=<value>"; a CALL with rows a JSON array; one without rows "ok".
function sqlCevap($db, $sql) {
	$satirlar = calistir($db, $sql);
	if (preg_match('/^\s*select\b/i', $sql)) return 'ok=' . ($satirlar ? reset($satirlar[0]) : '');
	return $satirlar === null ? 'ok' : json_encode($satirlar, JSON_UNESCAPED_SLASHES);
}

// Parts request of the device (PostHttp mode 8): stored as sent, answers "1".
function syTalep($db) {
	if (!isset($_REQUEST['sy_json'])) return 'Hata: SQL yok';
	$st = $db->prepare('INSERT INTO `' . sirket($db, $_REQUEST['cihazid'] ?? '') . '`.sy_talep (CihazID, TalepJson, Tarih) VALUES (?, ?, NOW())');
	$st->execute([$_REQUEST['cihazid'], $_REQUEST['sy_json']]);
	return '1';
}

// Company schema of a registered device.
function sirket($db, $cihaz) {
	$st = $db->prepare('SELECT Sirket FROM cihaz WHERE CihazID = ? AND Aktif = 1');
	$st->execute([$cihaz]);
	$s = $st->get_result()->fetch_row();
	if (!$s) throw new Exception('Cihaz kayıtlı değil: ' . $cihaz);
	return $s[0];
}

// Sync download: the device's unacknowledged changes per category, with the current row
// (KayitState 1/2) or only KayitID (3, also when the record is gone or no longer the technician's order).
function jsonAl($db, $cihaz, $islem, $perid) {
	$s = sirket($db, $cihaz);
	$kategoriler = ['personel' => [501, 'vw_personel', 'PerID'], 'dp_stok' => [401, 'vw_stok', 'StokID'],
		'sonuc' => [701, 'vw_sonuc', 'SonucID'], 'kodlar' => [801, 'vw_kodlar', 'KodID'],
		'bakimkriter_grup' => [601, 'vw_bakimkriter_grup', 'GrupID'], 'bakimkriter_kriter' => [602, 'vw_bakimkriter_kriter', 'KriterID'],
		'bakimkriter_kriter_tip' => [603, 'vw_bakimkriter_tip', 'ID'], 'bakimkriter_sebep' => [604, 'vw_bakimkriter_sebep', 'SebepID'],
		'tesis_ozellik_marka' => [901, 'vw_tesis_ozellik_marka', 'MarkaID'], 'tesis_ozellik_model' => [902, 'vw_tesis_ozellik_model', 'ModelID'],
		'cari' => [101, 'vw_cari', 'CariID'], 'tesis' => [201, 'vw_tesis', 'TesisID'], 'tesis_barkod' => [202, 'vw_tesis_barkod', 'BarkodID'],
		'bakimkriter_kontrol' => [606, 'vw_bakimkriter_kontrol', 'TsrID'],
		'ariza' => [302, 'A'], 'bakim' => [303, 'B'], 'ikazemir' => [301, 'I']];
	$cevap = [];
	foreach ($kategoriler as $ad => $k) {
		if ($islem !== '' && !in_array($k[0], explode(',', $islem))) continue;
		$st = $db->prepare("SELECT KontrolID, KayitID, KayitState, Tarih FROM `$s`.mobil_kontrol
			WHERE CihazID = ? AND IslemKodu = ? AND Durum = 0 ORDER BY KontrolID");
		$st->execute([$cihaz, $k[0]]);
		foreach ($st->get_result()->fetch_all(MYSQLI_ASSOC) as $m) {
			$satir = null;
			if ($m['KayitState'] != 3) {
				$q = isset($k[2]) ? $db->prepare("SELECT * FROM `$s`.`$k[1]` WHERE `$k[2]` = ?")
					: $db->prepare("SELECT v.* FROM `$s`.vw_emir v JOIN `$s`.emir e ON e.EmirID = v.EmirID
						WHERE v.EmirID = ? AND v.EmirTip = '$k[1]' AND e.PerID = " . (int)$perid);
				$q->execute([$m['KayitID']]);
				$satir = $q->get_result()->fetch_assoc();
			}
			$kontrol = ['KayitState' => $satir ? "$m[KayitState]" : '3', 'MaxKontrolID' => "$m[KontrolID]", 'MaxTarih' => $m['Tarih']];
			$cevap[$ad][] = $kontrol + ($satir ? array_map(fn($d) => (string)($d ?? ''), $satir) : ['KayitID' => (string)$m['KayitID']]);
		}
	}
	return json_encode($cevap ?: ['kayityok' => '1'], JSON_UNESCAPED_SLASHES);
}

// Queued batches: the numbered keys of each object run in key order, "#arzbkmid#" becomes the id
// that the object's first statement returned; all or nothing, "1" when everything is stored.
function jsonGonder($db, $liste) {
	if (!is_array($liste)) return 'Hata: json okunamadı';
	$db->begin_transaction();
	try {
		foreach ($liste as $nesne) {
			$anahtarlar = array_values(array_filter(array_keys($nesne), fn($a) => preg_match('/^\d+-/', $a)));
			sort($anahtarlar, SORT_STRING);
			$id = null;
			foreach ($anahtarlar as $a) foreach ((array)$nesne[$a] as $sql) {
				if (!is_string($sql) || trim($sql) === '') continue;
				$satirlar = calistir($db, str_replace('#arzbkmid#', $id ?? '0', $sql));
				$id ??= $satirlar ? (string)reset($satirlar[0]) : '0';
			}
		}
		$db->commit();
		return '1';
	} catch (Throwable $e) {
		$db->rollback();
		return 'Hata: ' . $e->getMessage();
	}
}

// File upload (photos, signatures) of an order: the file is kept, a cari_dosya row points to it.
function resimEkle($db) {
	$s = $_POST['sirket'] ?? '';
	$f = $_FILES['dosya'] ?? null;
	if (!preg_match('/^\w+$/', $s) || !$f || $f['error'] != UPLOAD_ERR_OK) throw new Exception('dosya veya sirket eksik');
	$klasor = sys_get_temp_dir() . "/ashizmet_dosya/$s";
	@mkdir($klasor, 0777, true);
	$st = $db->prepare("INSERT INTO `$s`.cari_dosya (TesisID, KayitID, DosyaTipi, Aciklama, DosyaAdi, Tarih) VALUES (?, ?, ?, ?, '', NOW())");
	$st->execute([$_POST['tesisid'] ?? 0, $_POST['kayitid'] ?? 0, $_POST['dosyatipi'] ?? 0, $_POST['dosyaAciklama'] ?? '']);
	$id = $db->insert_id;
	$ad = "$klasor/$id-" . basename($f['name']);
	move_uploaded_file($f['tmp_name'], $ad);
	$db->query("UPDATE `$s`.cari_dosya SET DosyaAdi = '" . $db->real_escape_string($ad) . "' WHERE ID = $id");
	echo json_encode(['message' => 'Dosya kaydedildi', 'id' => $id]);
}

// Printer text (32 columns, ASCII) of a record: Rapor 1 maintenance form, 2 fault form (KayitId =
// ArzBkmID), 3 payment receipt (CariHareketId), 5 invoice (FaturaId).
function yazici($db, $cihaz, $rapor, $id, $kopya) {
	$s = sirket($db, $cihaz);
	$firma = $db->query("SELECT * FROM sirket WHERE Sirket = '$s'")->fetch_assoc();
	$bir = function ($sql) use ($db, $id) { $st = $db->prepare($sql); $st->execute([$id]); return $st->get_result()->fetch_all(MYSQLI_ASSOC); };
	$t = ['=', $firma['Unvan'], $firma['Telefon'], '='];
	if ($rapor == '1' || $rapor == '2') {
		$a = $bir("SELECT a.*, t.TesisAdi, t.Adres, c.CariUnvan, p.AdiSoyadi, s.Sonuc FROM `$s`.arzbkm a JOIN `$s`.tesis t ON t.TesisID = a.TesisID
			JOIN `$s`.cari c ON c.CariID = t.CariID LEFT JOIN `$s`.personel p ON p.PerID = a.PerID LEFT JOIN `$s`.sonuc s ON s.SonucID = a.SonucID
			WHERE a.ArzBkmID = ?")[0] ?? null;
		if (!$a) return "Hata: form $id yok";
		array_push($t, $rapor == '1' ? 'BAKIM FORMU' : 'ARIZA FORMU', "Fis No: $a[FisNo]", "Tarih: $a[Tarih] $a[Saat]", "Musteri: $a[CariUnvan]",
			"Tesis: $a[TesisAdi]", "Adres: $a[Adres]", '-', "Is: $a[EmirAck]", "Sonuc: $a[Sonuc]", $a['SonucAck'], "Gorus: $a[PersonelGorus]", '-');
		foreach ($bir("SELECT * FROM `$s`.arzbkm_detay WHERE ArzBkmID = ? ORDER BY AbDetayId") as $d)
			$t[] = $d['KayitTipi'] == 1 ? "$d[StokAd] x" . (float)$d['Adet'] . ($d['TakilanYer'] ? " ($d[TakilanYer])" : '') : "Mudahale: $d[StokAd]";
		array_push($t, '-', "Teknisyen: $a[AdiSoyadi]", "Teslim Alan: $a[TeslimAlan]", '', 'Imza:');
	} elseif ($rapor == '3') {
		$h = $bir("SELECT h.*, c.CariUnvan FROM `$s`.cari_hareket h JOIN `$s`.cari c ON c.CariID = h.CariId WHERE h.CariHareketId = ?")[0] ?? null;
		if (!$h) return "Hata: makbuz $id yok";
		array_push($t, 'TAHSILAT MAKBUZU', "Makbuz No: $h[MakbuzNo]", "Tarih: $h[Tarih]", "Musteri: $h[CariUnvan]", "Tutar: $h[Alacak] TL",
			"Aciklama: $h[Aciklama]", "Tahsil Eden: $h[Tahsildar]", '', 'Imza:');
	} elseif ($rapor == '5') {
		$f = $bir("SELECT f.*, c.CariUnvan, c.Adres FROM `$s`.fatura f JOIN `$s`.cari c ON c.CariID = f.CariID WHERE f.FaturaId = ?")[0] ?? null;
		if (!$f) return "Hata: fatura $id yok";
		array_push($t, 'FATURA', "Fatura No: $f[FaturaSeri]$f[FaturaNo]", "Tarih: $f[Tarih]", "Musteri: $f[CariUnvan]", $f['Adres'], '-');
		foreach ($bir("SELECT * FROM `$s`.arzbkm_detay WHERE FaturaId = ? ORDER BY AbDetayId") as $d)
			$t[] = "$d[StokAd] " . (float)$d['Adet'] . " x $d[BirimFiyat] = " . number_format($d['Adet'] * $d['BirimFiyat'], 2, '.', '');
		array_push($t, '-', "Ara Toplam: $f[AraToplam]", "KDV: $f[KdvToplam]", "Genel Toplam: $f[GenelToplam] TL");
	} else {
		return "Hata: rapor $rapor yok";
	}
	$metin = '';
	foreach ($t as $satir) {
		$satir = strtr($satir, ['ç' => 'c', 'Ç' => 'C', 'ğ' => 'g', 'Ğ' => 'G', 'ı' => 'i', 'İ' => 'I', 'ö' => 'o', 'Ö' => 'O', 'ş' => 's',
			'Ş' => 'S', 'ü' => 'u', 'Ü' => 'U']);
		$metin .= ($satir == '=' || $satir == '-' ? str_repeat($satir, 32) : wordwrap($satir, 32, "\r\n", true)) . "\r\n";
	}
	$metin = preg_replace('/[^\t\r\n\x20-\x7e]/u', '?', $metin);
	return str_repeat($metin . "\r\n\r\n\r\n", max(1, $kopya));
}
